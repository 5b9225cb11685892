/*
 * Initial assistant message decoded by Moshi: meta and direction are required, and the other
 * fields are nullable; importedAt is a nullable Long marked with KusOptionalDate.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusAssistantInitialMessage(
    val meta: KusAssistantInitTemplate,
    val direction: KusChatMessageDirection,
    val directionType: String?,

    @KusOptionalDate val importedAt: Long?,

    val lang: String?,
    val trackingId: String?
)
