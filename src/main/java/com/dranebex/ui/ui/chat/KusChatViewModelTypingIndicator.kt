package com.dranebex.ui.ui.chat

import androidx.lifecycle.d0_2

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusTypingIndicator

/**
 * Only a successful conversation result emits; loading or failed results emit nothing.
 */
internal suspend fun d0_2<KusTypingIndicator>.emitTypingIndicator(
    model: KusChatViewModel, result: KusResult<KusConversation>
) {
   if (result is KusResult.Success) {
       // emits the agent typing indicator source for the current conversation
       a(model.chatMessageRepository.observeAgentTypingIndicator(result.data.id))
   }
}
