/*
 * Makes the LiveData follow the repository's agent typing indicator for a successful conversation
 * result. Other results emit nothing.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.LiveDataScope

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusTypingIndicator

internal suspend fun LiveDataScope<KusTypingIndicator>.emitTypingIndicator(
    model: KusChatViewModel, result: KusResult<KusConversation>
) {
   // emitSource replaces any source this scope added earlier with the new one.
   if (result is KusResult.Success) {
       // emits the agent typing indicator source for the current conversation
       emitSource(model.chatMessageRepository.observeAgentTypingIndicator(result.data.id))
   }
}
