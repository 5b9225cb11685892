/*
 * Moshi-serializable model with a defaulted id and raw JSON, plus nullable count fields.
 */
package com.dranebex.core.models.chat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class KusSessionStats(
    var id: String = "",
    var rawJson: String? = null,
    val totalUnreadCount: Int?,
    val sessionsWithUnreads: Map<String, Int>?
)
