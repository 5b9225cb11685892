/*
 * Holds two optional link strings, self and related, each nullable in JSON.
 */
package com.dranebex.core.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusLinks(
    val self: String?,
    val related: String?
)
