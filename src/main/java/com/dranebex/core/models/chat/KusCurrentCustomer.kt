/*
 * Models the signed-in customer as read from JSON: optional activity timestamps, satisfaction
 * averages, conversation counts and contact details. The properties declared in the body are left
 * out of equals, hashCode, copy and toString.
 */
package com.dranebex.core.models.chat

import com.dranebex.core.adapters.moshi.KusOptionalDate
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KusCurrentCustomer(
    var id: String?,
    var rawJson: Any? = null,
    @KusOptionalDate val activityAt: Long? = null,
    @KusOptionalDate val createdAt: Long? = null,
    @KusOptionalDate val lastMessageAt: Long? = null,
    @KusOptionalDate val lastMessageSeenAt: Long? = null,
    @KusOptionalDate val lastMessageSentAt: Long? = null,
    @KusOptionalDate val lastOutboundMsgSentAt: Long? = null,
    @KusOptionalDate val lastSeenAt: Long? = null,
    @KusOptionalDate val signedUpAt: Long? = null,
    val avgSatisfactionRating: Double? = null,
    val avgSatisfactionScore: Double? = null,
    val conversationCount: KusConversationCount? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val sentiment: String? = null,
    val company: String? = null
) {
    var createdBy: String? = null
    var lastMessageUnrespondedTo: String? = null
    /**
     * The list object is fixed, but its entries can be added or removed.
     */
    val customAttributes: MutableList<KusCustomAttribute> = mutableListOf()
}

/**
 * Conversation counts of the customer by state; any of them may be missing.
 */
data class KusConversationCount(
    val all: Int? = null,
    val done: Int? = null,
    val open: Int? = null,
    val snoozed: Int? = null
)
