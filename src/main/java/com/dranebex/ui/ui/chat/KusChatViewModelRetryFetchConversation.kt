/*
 * Refetches a conversation that is not deleted, along with its messages, then clears local
 * messages if the refreshed conversation is closed.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

internal suspend fun KusChatViewModel.retryFetchConversationInternal(conversationId: String?) {
    val conversationId = conversationId ?: this.conversation.value?.dataOrNull?.id
    // False when no conversation is loaded, because a null deleted flag fails the check.
    val isConversationValid = this.conversation.value?.dataOrNull?.isConversationDeleted == false
    if (conversationId.isNullOrBlank() || !isConversationValid) return

    val freshConversation = chatMessageRepository.fetchCurrentConversation(conversationId = conversationId)
    chatMessageRepository.fetchChatMessages(conversationId)
    // Stops here if the fresh fetch returned no data.
    val isConversationClosed = freshConversation.dataOrNull?.isConversationClosed ?: return
    if (isConversationClosed) {
        chatUiData.value?.localMessages?.let { deleteLocalMessages(it) }
    }
}
