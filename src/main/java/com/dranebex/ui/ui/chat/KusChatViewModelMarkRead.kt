/*
 * Marks new messages of a successful conversation as read through the repository, passing the name
 * of its conversation channel.
 */
package com.dranebex.ui.ui.chat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChannelType
import com.dranebex.core.models.chat.KusConversation

internal suspend fun KusChatViewModel.markReadInternal(
    currentConversation: KusResult<KusConversation>,
    fragmentDestroyedOrPaused: Boolean
) {
    // Name of the first CONVERSATION-type channel, or null when there is none.
    val channelId = (currentConversation as? KusResult.Success)?.dataOrNull?.channelInfo?.data?.channels
        ?.firstOrNull { it.type == KusChannelType.CONVERSATION.value }
        ?.name

    // shouldRealtimeMarkRead takes the paused-or-destroyed flag.
    chatMessageRepository.markNewMessagesRead(
        conversationId = (currentConversation as KusResult.Success).data.id,
        channelId = channelId,
        shouldRealtimeMarkRead = fragmentDestroyedOrPaused

    )
}
