/*
 * Describes one bubble of a split message and how a chat message becomes one. asSplitMessage
 * copies the message's fields under a part id and picks the bubble type.
 * splitMessageIDtoChatMessageID recovers the message id from a part id.
 */
package com.dranebex.ui.model

import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.chat.KusUser

enum class KusUiChatMessageType { TEXT, IMAGE, ATTACHMENT, TEMPLATE }

/**
 * One bubble of a chat message: a message is split into its text, images and attachments.
 * Its id is the message id, ":" and the part's index.
 */
data class KusSplitChatMessage(
    val id: String,
    val text: String?,
    val url: String?,
    val attachment: KusChatAttachment?,
    val template: KusMessageTemplate?,
    val createdAt: Long,
    val direction: KusChatMessageDirection,
    val timetoken: Long?,
    val sentByUser: KusUser?,
    val type: KusUiChatMessageType
)

/**
 * When removedMessage is given it replaces body as the text; the sender defaults to the message's
 * own.
 */
fun KusChatMessage.asSplitMessage(
    id: String,
    url: String? = null,
    attachment: KusChatAttachment? = null,
    removedMessage: String? = null,
    sentByUser: KusUser? = this.sentByUser
) = KusSplitChatMessage(
    id = id,
    text = removedMessage ?: body,
    url = url,
    attachment = attachment,
    template = template,
    createdAt = createdAt,
    direction = direction,
    timetoken = pubnubTimetoken,
    sentByUser = sentByUser,
    type = when {
        /**
         * The checks run in order, so a part with both an attachment and a url is ATTACHMENT. The
         * template decides only when neither is set.
         */
        attachment != null -> KusUiChatMessageType.ATTACHMENT
        url != null -> KusUiChatMessageType.IMAGE
        template != null -> KusUiChatMessageType.TEMPLATE
        else -> KusUiChatMessageType.TEXT
    }
)

/**
 * Cuts at the last colon: "m:1:3" gives "m:1", and an id with no colon is returned whole.
 */
fun KusSplitChatMessage.splitMessageIDtoChatMessageID(): String = id.substringBeforeLast(":")
