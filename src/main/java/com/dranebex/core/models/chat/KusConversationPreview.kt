/*
 * A conversation preview is either the message text or a marker for an attachment.
 */
package com.dranebex.core.models.chat

/**
 * What the conversation list shows of the last message.
 */
sealed class KusConversationPreview

/**
 * toString is the text itself: that is what the preview adapter writes.
 */
data class TextPreview(val text: String) : KusConversationPreview() {
    override fun toString(): String = text
}

/**
 * Keeps only who sent the attachment, not any file details.
 */
data class AttachmentPreview(val direction: KusChatMessageDirection) : KusConversationPreview()
