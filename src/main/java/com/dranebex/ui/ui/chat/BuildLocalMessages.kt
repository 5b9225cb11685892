/*
 * Turns one outgoing send into self messages that all share the given state: at most one message
 * for the trimmed text, then one message for each attachment, in list order.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessageState

internal fun KusChatViewModel.buildLocalMessages(
    message: String?,
    state: KusUIChatMessageState,
    attachments: List<KusChatAttachment>?
): List<KusUIChatMessage.SelfChatMessage> {
    val result = mutableListOf<KusUIChatMessage.SelfChatMessage>()
    // Null or blank text adds no message, so a send with no text and no attachments returns an
    // empty list.
    if (!message.isNullOrBlank()) {
        createSelfChatMessage(state, message.trim(), null).run {
            result.add(this)
        }
    }
    attachments?.forEach { attachment ->
        createSelfChatMessage(state, null, attachment).run {
            result.add(this)
        }
    }
    return result
}
