/*
 * Makes this LiveData builder mirror the repository's current-conversation LiveData through
 * emitSource, so later conversation updates reach its observers.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation

internal suspend fun LiveDataScope<KusResult<KusConversation>>.observeConversation(model: KusChatViewModel) {
    val currentConversation: LiveData<KusResult<KusConversation>> =
        model.chatMessageRepository.getCurrentConversationLiveData()
    emitSource(currentConversation)
}
