/*
 * Builds a chat history row from a conversation and the user shown for it.
 */
package com.dranebex.ui.model

import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusUser

/**
 * A row of the chat history: the conversation as shown with the user (agent or team) it is with.
 */
data class KusUIConversation(
    val id: String,
    val displayName: String?,
    val avatarUrl: String?,
    val preview: KusConversationPreview?,
    val lastMessageAt: Long?,
    val unreadCount: Int
)

/**
 * A null user leaves the name and avatar null, and unreadCount takes the conversation's unread
 * message count.
 */
fun KusConversation.toUIConversation(user: KusUser?) = KusUIConversation(
    id = id,
    displayName = user?.displayName,
    avatarUrl = user?.displayIconUrl,
    preview = preview,
    lastMessageAt = lastMessageAt,
    unreadCount = unreadMessageCount
)
