/*
 * Holds nullable, mutable publish key, subscribe key and token fields that Moshi reads from JSON.
 */
package com.dranebex.core.network.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusKeysetToken(
    var publishKey: String?,
    var subscribeKey: String?,
    var token: String?
)
