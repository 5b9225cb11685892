/*
 * Holds what the chat fragment renders. KusChatViewModel copies its local rows into localMessages,
 * and the fragment appends them after chatMessages.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.chat.KusQuickReplyMessageTemplate
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatSatisfaction

/**
 * What the chat shows: the conversation's rows, its satisfaction form, the quick replies the last
 * message offers, and the customer's messages not yet sent.
 */
data class ChatUiData(
    val chatMessages: List<KusUIChatMessage>,
    val satisfaction: KusUIChatSatisfaction?,
    val quickReply: KusQuickReplyMessageTemplate?,
    val localMessages: List<KusUIChatMessage.SelfChatMessage>? = null
)

/**
 * Only asks for the scroll-to-bottom button; the fragment still hides it while the list cannot
 * scroll down.
 */
data class ScrollButtonState(val shouldShowButton: Boolean)
