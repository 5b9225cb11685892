/*
 * Wraps one optional list of untyped message data entries.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusMessagePage(
    val data: List<Any?>?
)
