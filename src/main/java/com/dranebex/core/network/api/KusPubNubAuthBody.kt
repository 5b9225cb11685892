/*
 * A request body of two flags, both false when not given, serialized by Moshi.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusPubNubAuthBody(
    val authOrgKeysets: Boolean = false,
    val authVerified: Boolean = false
)
