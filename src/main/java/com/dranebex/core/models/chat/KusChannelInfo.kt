package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

/**
 * Wraps channel details under a single data field, which KusChannelInfoJsonAdapter reads and
 * writes.
 */
@JsonClass(generateAdapter = true)
data class KusChannelInfo(
    val data: KusChannelDetails
)
