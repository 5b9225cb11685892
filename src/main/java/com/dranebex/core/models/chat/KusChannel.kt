package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

/**
 * Holds one channel's name, type and status, which KusChannelJsonAdapter reads and writes.
 */
@JsonClass(generateAdapter = true)
data class KusChannel(
    val name: String,
    val type: String,
    val status: KusChannelStatus
)
