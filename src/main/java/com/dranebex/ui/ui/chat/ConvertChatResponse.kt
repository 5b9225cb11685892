/*
 * Rebuilds the chat screen state from a mixed list of repository items and posts it to LiveData.
 * Split messages become UI messages flagged against the item after them, and the last satisfaction
 * item in the list wins. Quick replies are taken from the raw list. The new last message is
 * compared with the one already posted to decide whether to show the scroll button. A new-messages
 * marker is inserted at the index held in lastSeenIndex, which persists between calls.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatSatisfaction
import com.dranebex.ui.model.KusUIEventType
import com.dranebex.ui.model.asUIModel

internal suspend fun KusChatViewModel.convertChatResponse(chatResponse: List<Any>) {
    val size = chatResponse.size
    val chatMessagesList = chatResponse.toList()
    var satisfaction: KusUIChatSatisfaction? = null
    var chatMessages = mutableListOf<KusUIChatMessage>()
    chatMessagesList.forEachIndexed { index, currentChatMessage ->
        val nextChatMessage =
            if (index + 1 < size) {
                chatMessagesList[index + 1]
            } else {
                null
            }
        when (currentChatMessage) {
            is KusSplitChatMessage -> {
                chatMessages.add(buildChatMessage(currentChatMessage, nextChatMessage))
            }
            is KusSatisfaction -> {
                val customerData = getUser(null)
                satisfaction = currentChatMessage.asUIModel(customerData)
            }
        }
    }

    val quickReply = extractQuickReply(chatMessagesList)

    val lastPostedChatMessage: KusUIChatMessage? = _chatUiData.value?.chatMessages?.lastOrNull()
    val newLastMessage: KusUIChatMessage? = chatMessages.lastOrNull()
    // The button shows only when messages were already posted and the last message changed. On the
    // first load, or when the last message is unchanged, it stays hidden.
    val showScrollToBottom = lastPostedChatMessage != null &&
        (lastPostedChatMessage != newLastMessage)

    if (lastSeenIndex == null &&
        showScrollToBottom && newLastMessage is KusUIChatMessage.OtherChatMessage &&
        _showScrollButton.value?.shouldShowButton == true
    ) {
        // The marker index is fixed to the count of messages already posted, so it goes just after
        // them. For example, 5 posted messages put it at index 5. The index stays set, so later
        // calls reuse it.
        lastSeenIndex = _chatUiData.value?.chatMessages?.size
        chatMessages = chatMessages.toMutableList().apply {
            add(
                lastSeenIndex!!,
                KusUIChatMessage.KusChatEvent(
                    "123",
                    KusUIEventType.NEW_MESSAGES
                )
            )
        }
    } else if (lastSeenIndex != null && (newLastMessage is KusUIChatMessage.OtherChatMessage) && _showScrollButton.value?.shouldShowButton == true
    ) {
        chatMessages = chatMessages.toMutableList().apply {
            add(
                lastSeenIndex!!,
                KusUIChatMessage.KusChatEvent(
                    "123",
                    KusUIEventType.NEW_MESSAGES
                )
            )
        }
    }

    // copy keeps the other fields of the existing state. On the first load, a new ChatUiData is
    // built instead.
    _chatUiData.postValue(
        _chatUiData.value?.copy(
            chatMessages = chatMessages,
            satisfaction = satisfaction,
            quickReply = quickReply
        ) ?: ChatUiData(
            chatMessages = chatMessages,
            satisfaction = satisfaction,
            quickReply = quickReply
        )
    )
    // If no scroll state has been posted yet, this posts null.
    _showScrollButton.postValue(
        _showScrollButton.value?.copy(shouldShowButton = showScrollToBottom)
    )
}
