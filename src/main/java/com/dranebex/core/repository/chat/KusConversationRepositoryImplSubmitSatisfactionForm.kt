/*
 * Submits a satisfaction response to the service, then looks up the rated conversation to find its
 * conversation-type channel and hands the rating to pubnubService for that channel. The submission
 * is still returned as success when the conversation lookup fails, because a result that is not
 * Success simply skips the let block.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChannelType
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.utils.log.KusLog

/**
 * Submit the customer's satisfaction rating
 */
internal suspend fun KusConversationRepositoryImpl.submitSatisfactionFormBody(conversationSatisfactionId: String, response: KusSatisfactionNetworkPostBody): KusResult<KusSatisfaction> {
    return try {
        KusLog.kusLogDebug("Submitting csat for conversationSatisfactionId $conversationSatisfactionId and response $response")
        val satisfaction = service.submitSatisfactionForm(conversationSatisfactionId, response)
        (getConversation(satisfaction.conversationId ?: "") as? KusResult.Success)?.let {
            val channels = it.data.channelInfo.data.channels
            val conversationChannel = channels.firstOrNull { channel -> channel.type == KusChannelType.CONVERSATION.value }
            val channelName = conversationChannel?.name
                ?: return KusResult.Error(KusApplicationException("Error while submitSatisfactionForm. Channel name not found in pubnub"))
            pubnubService.addSatisfactionRating(satisfaction, channelName)
        }
        KusResult.Success(satisfaction)
    } catch (error: Exception) {
        KusLog.kusLogError("Error while calling submitSatisfactionForm", error)
        KusResult.Error(error)
    }
}
