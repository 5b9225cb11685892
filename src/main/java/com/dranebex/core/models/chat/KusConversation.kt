/*
 * Models a chat session read from JSON, where brandId comes from "brand", channelInfo from
 * "pubnub" and isDeleted from "deleted". The derived flags treat a null deleted flag or lock time
 * as false. The @Transient fields are skipped by the adapter and keep their defaults until code
 * sets them. The unread count is one of them.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusConvoPreview
import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A chat session. The order of the constructor parameters is the one KusConversationJsonAdapter
 * calls.
 */
@JsonClass(generateAdapter = true)
data class KusConversation(
    var id: String = "",
    @KusConvoPreview var preview: KusConversationPreview? = null,
    val trackingId: String?,
    val responders: List<String>? = null,
    @KusOptionalDate var lastMessageAt: Long? = null,
    @KusOptionalDate val createdAt: Long? = null,
    @KusOptionalDate val lockedAt: Long?,
    val lockedByCustomer: Boolean? = null,
    val lockReason: String? = null,
    val satisfaction: KusConversationCsat?,
    @Transient var unreadMessageCount: Int = 0,
    @Transient var users: Set<KusUser>? = null,
    @Json(name = "pubnub") val channelInfo: KusChannelInfo,
    var rawJson: String? = null,
    val isInAssistantMode: Boolean = false,
    @Json(name = "deleted") var isDeleted: Boolean? = null,
    @Json(name = "brand") var brandId: String?,
    @Transient var mergedTo: String? = null
) {
    /**
     * Only an explicit true counts, so a missing "deleted" means not deleted.
     */
    val isConversationDeleted: Boolean
        get() = isDeleted == true

    /**
     * A locked (ended) conversation is closed.
     */
    val isConversationClosed: Boolean
        get() = (lockedAt ?: 0L) > 0L

    /**
     * Created, but no message sent in it yet.
     */
    val isDraftConversation: Boolean
        get() = lastMessageAt == null
}
