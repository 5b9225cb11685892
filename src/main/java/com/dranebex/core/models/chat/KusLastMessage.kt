/*
 * Holds nullable type and data strings, and type defaults to "message".
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusLastMessage(
    val type: String? = "message",
    val data: String?
)
