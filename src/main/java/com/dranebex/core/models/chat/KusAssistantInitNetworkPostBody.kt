/*
 * Moshi-generated request body naming an assistant, with an optional dialog that defaults to null.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusAssistantInitNetworkPostBody(
    val assistant: String,
    val dialog: String? = null
)
