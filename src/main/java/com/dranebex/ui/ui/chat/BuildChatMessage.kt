/*
 * Sets the display flags for one split chat message by comparing it with the item after it, then
 * converts it to the UI model.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUiChatMessageType
import com.dranebex.ui.model.asUIModel

internal fun KusChatViewModel.buildChatMessage(
    currentMessage: KusSplitChatMessage,
    nextMessage: Any?
): KusUIChatMessage {
    // A final agent message with nothing after it starts with a tail, and any other message starts
    // without one. The date header is shown by default, which also holds when the next item is not
    // a split message.
    val lastMessage = nextMessage == null && currentMessage.direction == KusChatMessageDirection.AGENT
    var showDateHeader = true
    var shouldShowTail = lastMessage

    //check based on last message position in the ui (bottom)
    if (nextMessage != null && nextMessage is KusSplitChatMessage) {
        // check if the next message is from different group
        showDateHeader = (nextMessage.createdAt - currentMessage.createdAt) >= 300_000 ||
            currentMessage.type == KusUiChatMessageType.ATTACHMENT
        // The tail marks the last agent message before the direction changes to the other side.
        if (nextMessage.direction != currentMessage.direction &&
            currentMessage.direction == KusChatMessageDirection.AGENT
        ) {
            shouldShowTail = true
        }
    }

    return currentMessage.asUIModel(showDateHeader, shouldShowTail)
}
