/*
 * Fetches chat messages for the given id, or for the view model's current id when the argument is
 * blank.
 */
package com.dranebex.ui.ui.chat

internal suspend fun KusChatViewModel.fetchChatMessagesInternal(conversationId: String?) {
    val targetConversationId = conversationId?.takeIf { it.isNotBlank() }
        ?: _conversationId.value
    if (targetConversationId.isNullOrBlank()) return
    chatMessageRepository.fetchChatMessages(targetConversationId)
}
