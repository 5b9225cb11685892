package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

/**
 * Pairs a channel group name with its list of channels, which KusChannelDetailsJsonAdapter
 * converts to and from JSON.
 */
@JsonClass(generateAdapter = true)
data class KusChannelDetails(
    val channelGroup: String,
    val channels: List<KusChannel>
)
