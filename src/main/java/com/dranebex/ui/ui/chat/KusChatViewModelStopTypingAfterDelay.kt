/*
 * Sends the customer-typing-ended status for the given conversation through the chat provider.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.chat.KusTypingStatus

internal suspend fun KusChatViewModel.stopTypingAfterDelayInternal(conversationId: String) {
    chatProvider.sendTypingStatus(
        conversationId = conversationId,
        status = KusTypingStatus.CUST_TYPING_ENDED
    )
}
