/*
 * Wraps merge data under a "data" key; Moshi generates its adapter.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusConversationMerge(
    val data: KusConversationMergeData
)
