/*
 * Realtime event enums. The @Json names are the event strings in channel messages, and Moshi maps
 * them to these constants.
 */
package com.dranebex.core.models.pubnub

import com.squareup.moshi.Json

/**
 * The "name" of an event published on a customer's or a conversation's channel.
 */
enum class KusPubnubMessageEventType {
    @Json(name = "agent-message-received") AGENT_MESSAGE_RECEIVED,
    @Json(name = "user-message-received") USER_MESSAGE_RECEIVED,
    @Json(name = "conversation-ended") CONVERSATION_ENDED,
    @Json(name = "conversation-deleted") CONVERSATION_DELETED,
    @Json(name = "session-update") SESSION_UPDATE,
    @Json(name = "csat") CSAT,
    @Json(name = "assistant-ended") ASSISTANT_ENDED,
    @Json(name = "conversation-merged") CONVERSATION_MERGED,
    @Json(name = "customer-deleted") CUSTOMER_DELETED
}

/**
 * Drives sendPresenceActivity. ONLINE marks the customer connected on its channel group, and
 * OFFLINE marks it disconnected.
 */
enum class KusPresenceEvent {
    ONLINE, OFFLINE
}
