/*
 * Holds one chat message for Moshi's generated adapter; @Transient properties are left out of
 * JSON, and createdAt and importedAt go through the @KusDate and @KusOptionalDate qualifier
 * adapters.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusDate
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

/**
 * body, directionType, template and lang have no defaults, so every direct construction must pass
 * them, even as null.
 */
@JsonClass(generateAdapter = true)
data class KusChatMessage(
    var id: String = "",
    val trackingId: String? = null,
    val body: String?,
    val direction: KusChatMessageDirection,
    val directionType: String?,
    @KusDate
    val createdAt: Long = 0,
    val truncated: Boolean? = false,
    @KusOptionalDate
    val importedAt: Long? = 0,
    @Transient var conversationId: String = "",
    @Transient var sentById: String? = null,
    @Transient var sentByUser: KusUser? = null,
    @Transient val campaignId: String? = "",
    var attachmentIds: List<String>? = null,
    @Transient var attachments: List<KusChatAttachment>? = null,
    var rawJson: Any? = null,
    @Transient var pubnubTimetoken: Long? = 0,
    var template: KusMessageTemplate?,
    val lang: String?
)
