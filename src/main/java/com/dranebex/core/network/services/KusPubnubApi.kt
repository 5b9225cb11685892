/*
 * Declares the realtime operations the chat layer uses, which KusPubnubService implements. In that
 * implementation, failures come back as KusResult.Error, null or an empty map and are not thrown.
 * The exception is the two calls that return Unit, which log and drop their failures.
 */
package com.dranebex.core.network.services

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.pubnub.KusPresenceEvent

/**
 * The SDK's realtime side: PubNub history, delivery marks, typing signals and push registration.
 */
internal interface KusPubnubApi {
    /**
     * Creates the clients and subscriptions that the other calls use, so it has to run before they
     * can do anything.
     */
    suspend fun initAndSubscribe()

    /**
     * Messages before timestamp (milliseconds), or the newest ones when it is null.
     */
    suspend fun getChatHistory(channelName: String, timestamp: Long?): KusResult<List<Any>>

    /**
     * Timetoken is the PubNub timetoken of the message being marked.
     */
    suspend fun markAsDelivered(messageTimetoken: Long, channelName: String)

    /**
     * The conversation channels that sit in the customer's channel group.
     */
    suspend fun fetchAllChannelList(): KusResult<List<String>>

    /**
     * The agent messages of the channel that carry no delivery mark, with the channel's
     * conversation id.
     */
    suspend fun fetchMessagesWithoutDeliveryAction(channel: String): Pair<String, Collection<KusChatMessage>>?

    suspend fun sendTypingStatus(status: KusTypingStatus, channelName: String): KusResult<Boolean>

    /**
     * Publishing is skipped when the satisfaction has no raw JSON.
     */
    suspend fun addSatisfactionRating(satisfaction: KusSatisfaction, channelName: String)

    /**
     * Adds one channel to the running subscription.
     */
    suspend fun subscribeToChannel(channelName: String): KusResult<Boolean>

    suspend fun unsubscribeFromChannel(channelName: String): KusResult<Boolean>

    /**
     * Not suspending. It does nothing until a run has initialised the service.
     */
    fun sendPresenceActivity(event: KusPresenceEvent)

    /**
     * Keyed by channel name. It is empty when the fetch fails.
     */
    suspend fun getTimeTokenMap(channelNames: List<String>): Map<String, Long>

    suspend fun registerDeviceToken(deviceToken: String): KusResult<Boolean>

    /**
     * Succeeds without a call when no token is stored.
     */
    suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean>

    /**
     * Stops the clients and forgets the customer; initAndSubscribe has to run again before
     * realtime works.
     */
    fun clear()
}
