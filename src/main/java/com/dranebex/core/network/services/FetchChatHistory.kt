/*
 * Reads a channel's message history from the conversation client, starting at an optional
 * timetoken, and wraps the converted list or any exception in a KusResult.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.pubnub.asList
import com.dranebex.core.utils.log.KusLog

internal suspend fun KusPubnubService.fetchChatHistory(
    startTimeToken: Long?,
    channelName: String
): KusResult<List<Any>> {
    KusLog.kusLogDebug("Fetching pubnub history with timeToken: $startTimeToken")

    try {
        val result = await(
            _pubnubConvo.history(
                channel = channelName,
                start = startTimeToken,
                includeTimetoken = true
            )
        )?.asList()

        // A null result becomes an empty list rather than an error.
        return KusResult.Success(result.orEmpty())
    }catch (e: Exception) {
        KusLog.kusLogError("Error while fetching chat history", e)
        return KusResult.Error(e)
    }
}
