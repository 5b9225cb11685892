package com.dranebex.ui.repository

import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.asSplitMessage

/**
 * A link in a message body.
 */
internal val urlRegex = Regex("""https?://[^\s"'<>\\]+""")

/**
 * An image tag in a message body.
 */
internal val imageRegex = Regex("""<img\b[^>]*>""", RegexOption.IGNORE_CASE)

/**
 * The trimmed text between first and last, or null when it is blank.
 */
internal fun String.getSubstring(first: Int, last: Int): String? =
    substring(first, last).trim().takeUnless { it.isBlank() || it.all { c -> c == '\u200B' || c == '\u200C' || c == '\u200D' || c == '\uFEFF' } }

/**
 * The address of an image tag.
 */
internal fun String.getImageSubstring(): String? = urlRegex.find(replace("\\", ""))?.value

/**
 * The part id is the message id, ":" and the index, for example "m1:2". The given text replaces
 * the body, while a null text keeps the whole body.
 */
internal fun KusChatMessage.getSplitMessage(text: String?, index: Int, url: String? = null): KusSplitChatMessage =
    asSplitMessage("$id:$index", url, removedMessage = text)
