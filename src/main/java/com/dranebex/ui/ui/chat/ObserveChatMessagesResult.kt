/*
 * Once a conversation loads successfully and is not deleted, this subscribes to typing indicators
 * and forwards the repository's message stream for that conversation's id.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.LiveDataScope
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

internal suspend fun LiveDataScope<KusResult<List<Any>>>.observeChatMessagesResult(
    result: KusResult<KusConversation>,
    model: KusChatViewModel,
) {
    // Non-success results and deleted conversations emit nothing.
    if (result !is KusResult.Success || result.data.isConversationDeleted) {
        return
    }

    model.subscribeToTypingIndicators()

    emitSource(model.chatMessageRepository.observeChatMessages(result.data.id))
}
