/*
 * Turns one chat message into an ordered list of split messages. A template yields a single entry.
 * Otherwise the trimmed body is cut around imageRegex matches into text and image pieces, followed
 * by one entry per attachment, all numbered by one running index.
 */
package com.dranebex.ui.repository

import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.asSplitMessage

@Suppress("UNNECESSARY_SAFE_CALL")
internal suspend fun KusUiChatMessageRepositoryImpl.splitMessages(
    chatMessage: KusChatMessage
): List<KusSplitChatMessage> {

    val splitMessages = mutableListOf<KusSplitChatMessage>()

    chatMessage.template?.let { template ->
        splitMessages.add(
            chatMessage.getSplitMessage(
                template.messageBody, 0
            )
        )
        // Template messages return here, so body and attachments are never processed.
        return splitMessages
    }

    var index = 0

    chatMessage.body?.trim()?.takeIf { it.isNotBlank() }?.let { body ->
        var lastEnd = 0

        imageRegex.findAll(body).forEach { matchResult ->
            val start = matchResult.range.first
            val end = matchResult.range.last

            // extract any text up to image
            if (start > lastEnd) {
                val upToImage = body.getSubstring(lastEnd, start)
                // index advances only when a piece is actually added, which keeps the numbering
                // gap-free.
                if (upToImage != null) {
                    splitMessages.add(
                        chatMessage.getSplitMessage(upToImage, index++)
                    )
                }
            }

            // extract the image url
            val imgTag = matchResult.value
            val imgUrl = imgTag.getImageSubstring()
            if (imgUrl != null) {
                splitMessages.add(chatMessage.getSplitMessage(imgUrl, index++, imgUrl))
            }
            // range.last is inclusive, so the next text starts one past it: a match over 3..9 sets
            // lastEnd to 10.
            lastEnd = end + 1
        }

        // any text from last image to end of message
        if (lastEnd < body.length) {
            val upToImage = body.getSubstring(lastEnd, body.length)
            if (upToImage != null) {
                splitMessages.add(
                    chatMessage.getSplitMessage(upToImage, index++)
                )
            }
        }
    }

    // add attachments, each as its own split message
    chatMessage.attachments?.forEach {
        // Attachment ids continue the body's count: after body pieces 0 and 1, attachments get
        // "<id>:2", "<id>:3".
        splitMessages.add(chatMessage.asSplitMessage("${chatMessage.id}:${index++}", null, it))
    }

    return splitMessages
}
