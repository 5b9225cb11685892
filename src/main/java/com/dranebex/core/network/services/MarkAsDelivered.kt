/*
 * Adds a delivery/success message action to a message through the metadata client; failures are
 * logged and swallowed, so callers get no result.
 */
package com.dranebex.core.network.services

import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.models.consumer.message_actions.PNMessageAction

internal suspend fun KusPubnubService.markAsDelivered(
    messageTimetoken: Long,
    channelName: String
) {
    try {
        // The action targets the message by its timetoken.
        val action = PNMessageAction(
            type = "delivery",
            value = "success",
            messageTimetoken = messageTimetoken
        )

        await(
            _pubnubMeta.addMessageAction(channelName, action)
        )
    } catch (e: Exception){
        KusLog.kusLogError("Error while marking message as delivered in pubnub", e)
    }
}
