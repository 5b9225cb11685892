/*
 * JSON body for posting a chat message: a required session, two nullable text fields, and two
 * properties that default to null.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusChatMessageNetworkPostBody(
    val session: String,
    val body: String?,
    val payload: String?,
    val lastDeflection: KusKbLastDeflectionData? = null,
    val attachments: List<String>? = null
)
