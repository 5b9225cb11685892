/*
 * Defines the chat's row types and turns a split message into a row. Agent parts become
 * OtherChatMessage, and every other direction becomes SelfChatMessage.
 */
package com.dranebex.ui.model

import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.chat.KusUser

enum class KusUIEventType { NEW_MESSAGES }

enum class KusUIChatMessageError { AUTH_ERROR, OTHER_ERROR }

/**
 * asUIModel always gives SENT. KusChatViewModel builds SENDING and FAILED rows for messages that
 * are in flight or have failed.
 */
enum class KusUIChatMessageState { SENDING, SENT, FAILED }

/**
 * A row of the chat: an agent's or the customer's bubble, or an event such as the new-messages
 * divider. An image part shows its link and an attachment part its name as text.
 */
sealed class KusUIChatMessage {
    data class OtherChatMessage(
        val id: String,
        val text: String?,
        val template: KusMessageTemplate?,
        val sentByUser: KusUser?,
        val createdAt: Long,
        val showDateHeader: Boolean,
        val shouldShowTail: Boolean
    ) : KusUIChatMessage()

    data class SelfChatMessage(
        val id: String,
        val text: String?,
        val createdAt: Long,
        val showDateHeader: Boolean,
        val state: KusUIChatMessageState
    ) : KusUIChatMessage()

    data class KusChatEvent(val id: String, val type: KusUIEventType) : KusUIChatMessage()
}

/**
 * An IMAGE shows its url, and an ATTACHMENT its name (null when there is no attachment). TEXT and
 * TEMPLATE parts show their text.
 */
fun KusSplitChatMessage.asUIModel(showDateHeader: Boolean, shouldShowTail: Boolean): KusUIChatMessage {
    val shownText = when (type) {
        KusUiChatMessageType.IMAGE -> url
        KusUiChatMessageType.ATTACHMENT -> attachment?.name
        else -> text
    }
    // Only AGENT parts become OtherChatMessage. The customer's rows drop the template and sender
    // and always get SENT.
    return if (direction == KusChatMessageDirection.AGENT) {
        KusUIChatMessage.OtherChatMessage(id, shownText, template, sentByUser, createdAt, showDateHeader, shouldShowTail)
    } else {
        KusUIChatMessage.SelfChatMessage(id, shownText, createdAt, showDateHeader, KusUIChatMessageState.SENT)
    }
}
