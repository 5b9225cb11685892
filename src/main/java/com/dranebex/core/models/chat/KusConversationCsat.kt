/*
 * Holds an id, a KusCsatStatus and a Long submittedAt, which defaults to 0L when omitted.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusConversationCsat(
    val id: String?,
    val status: KusCsatStatus?,
    @KusOptionalDate
    val submittedAt: Long? = 0L
)
