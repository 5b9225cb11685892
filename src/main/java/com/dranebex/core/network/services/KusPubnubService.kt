/*
 * Runs the customer's PubNub connection. initAndSubscribe is serialised by a mutex. It reads the
 * chat settings, records the customer and org ids, and hands off to initializePubnubWith.
 * Afterwards it destroys the clients it replaced and cancels the earlier job. The lateinit
 * clients, the ids, uuid and isInitialised are state shared by all members and reset by clear.
 * Each PubNub request goes through await, which suspends on the callback and throws on failure.
 * The callers catch that failure, log it, and return an error value, null or an empty result.
 */
package com.dranebex.core.network.services

import android.content.Context
import com.dranebex.core.KusServiceLocator
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.models.pubnub.asChatMessage
import com.dranebex.core.models.pubnub.asMapOfChannelWithTimeToken
import com.dranebex.core.network.api.KusPubnubDranebexApi
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.utils.helpers.KusSharedPreferences
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.pubnub.api.endpoints.remoteaction.RemoteAction
import com.pubnub.api.v2.PNConfiguration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import com.dranebex.core.network.services.markAsDelivered as markAsDeliveredOnPubnub

/**
 * The PubNub clients of the signed-in customer: _pubnubConvo subscribes to the customer's channel
 * group (its conversations) and reads history, _pubnubMeta marks messages, and
 * _pushNotificationPubnub registers devices for push. Several members have their bodies in the
 * other files of this package.
 */
internal class KusPubnubService(
    internal val context: Context,
    internal val service: KusPubnubDranebexApi,
    internal val sharedPreferences: KusSharedPreferences,
    internal val trackingTokenRepository: KusTrackingTokenRepository,
    private val chatSettingRepository: KusChatSettingRepository,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusPubnubApi {
    /**
     * Reading a lateinit client before it is set throws UninitializedPropertyAccessException. That
     * is an Exception, so the try blocks below catch it. clients() checks isInitialized instead.
     */
    internal lateinit var _pubnubConvo: PubNub
    internal lateinit var _pubnubMeta: PubNub
    internal lateinit var _pushNotificationPubnub: PubNub
    /**
     * sendPresenceActivity sends only while this is true, and clear sets it back to false.
     */
    internal var isInitialised = false
    /**
     * Becomes the customer id, or "system", in shouldInitialisePubnub. New configurations are
     * built with it.
     */
    internal var uuid = "system"
    /**
     * Together with _orgId, this names the channels: org o1 and customer c9 give the group o1-c9
     * and the push channel c9-customer.
     */
    internal var _customerId: String? = null
    internal var _orgId: String? = null
    /**
     * Kept so a later run or clear can cancel it. A run cancels it only when it has been replaced.
     */
    internal var pubnubInitializationJob: Job? = null
    /**
     * Two initialisations never interleave their client swaps.
     */
    private val initMutex = Mutex()

    private fun customerChannelGroup() = "$_orgId-$_customerId"

    internal fun pushChannelName() = "$_customerId-customer"

    /**
     * Uses the current uuid, so shouldInitialisePubnub has to run before a configuration is built.
     */
    internal fun createPNConfiguration(keySet: KusChatSetting.PubNubKeySet): PNConfiguration =
        PNConfiguration.builder(UserId(uuid), keySet.subscribeKey) {
            publishKey = keySet.publishKey
            // A long poll stopped by a subscription change is retried later with its old cursor and
            // hands on messages already delivered; each message reaches the listener once.
            dedupOnSubscribe = true
        }.build()

    /**
     * Subscribing to the group delivers every conversation channel in it. The return value is
     * whether chat is enabled, not whether the subscription worked.
     */
    internal suspend fun subscribePubnub(chatSetting: KusChatSetting): Boolean {
        _pubnubConvo.subscribe(channelGroups = listOf(customerChannelGroup()))
        return chatSetting.enabled
    }

    /**
     * Runs a PubNub request; a failed one throws its PubNubException.
     */
    internal suspend fun <T> await(action: RemoteAction<T>): T? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { action.silentCancel() }
        // The callback resumes the coroutine with the result or the exception. If the coroutine is
        // cancelled first, silentCancel stops the request.
        action.async { result ->
            result.onSuccess { continuation.resume(it) }.onFailure { continuation.resumeWithException(it) }
        }
    }

    /**
     * Lists only the fields already assigned. distinct keeps one PubNub held in two fields from
     * being destroyed twice.
     */
    private fun clients(): List<PubNub> = listOfNotNull(
        if (::_pubnubConvo.isInitialized) _pubnubConvo else null,
        if (::_pubnubMeta.isInitialized) _pubnubMeta else null,
        if (::_pushNotificationPubnub.isInitialized) _pushNotificationPubnub else null
    ).distinct()

    /**
     * Authorises and subscribes anew for the current customer. The clients and the re-authorisation
     * cycle of an earlier run are stopped once the new ones are set up (the cycle may be the caller:
     * it then ends after this returns).
     */
    override suspend fun initAndSubscribe() = initMutex.withLock {
        // Without chat settings the run stops, and the current clients stay as they are.
        val chatSetting = chatSettingRepository.getChatSettings().dataOrNull ?: return@withLock
        // Disabled chat, or a missing token, customer or org, also leaves the current clients
        // running.
        if (!shouldInitialisePubnub(chatSetting)) return@withLock
        // Taken before the swap so the replaced clients and job can be picked out afterwards.
        val previousClients = clients()
        val previousJob = pubnubInitializationJob
        initializePubnubWith(chatSetting)
        (previousClients - clients().toSet()).forEach { it.destroy() }
        // Compared by identity. A job that survives the run is not cancelled.
        if (previousJob !== pubnubInitializationJob) previousJob?.cancel()
    }

    /**
     * PubNub timetokens count 100-nanosecond units, so milliseconds are multiplied by 10,000:
     * 1,000 ms becomes 10,000,000. A null timestamp stays null and asks for the newest messages.
     */
    override suspend fun getChatHistory(channelName: String, timestamp: Long?): KusResult<List<Any>> =
        fetchChatHistory(timestamp?.times(10000), channelName)

    /**
     * Calls the extension function through its alias, because calling markAsDelivered here would
     * call this override again.
     */
    override suspend fun markAsDelivered(messageTimetoken: Long, channelName: String) =
        markAsDeliveredOnPubnub(messageTimetoken, channelName)

    override suspend fun fetchAllChannelList(): KusResult<List<String>> = try {
        // A null response counts as an empty channel list.
        KusResult.Success(await(_pubnubConvo.listChannelsForChannelGroup(customerChannelGroup()))?.channels.orEmpty())
    } catch (e: Exception) {
        KusLog.kusLogError("Error while listing the customer's channels", e)
        KusResult.Error(e)
    }

    override suspend fun fetchMessagesWithoutDeliveryAction(channel: String): Pair<String, Collection<KusChatMessage>>? = try {
        // Action data is requested so that delivery marks can be seen on each message.
        val items = await(_pubnubMeta.fetchMessages(channels = listOf(channel), includeMessageActions = true))
            ?.channels?.get(channel).orEmpty()
        // The conversation id is the channel name up to its first hyphen, so c1-abc gives c1.
        // Dropped messages are those that already carry a delivery action, that do not parse, or
        // that the customer sent.
        channel.split("-").first() to items
            .filter { it.actions?.get("delivery").isNullOrEmpty() }
            .mapNotNull { it.asChatMessage() }
            .filter { it.direction == KusChatMessageDirection.AGENT }
    } catch (e: Exception) {
        KusLog.kusLogError("Error while fetching the messages of $channel", e)
        // Any failure, an uninitialised client included, gives null.
        null
    }

    override suspend fun sendTypingStatus(status: KusTypingStatus, channelName: String): KusResult<Boolean> = try {
        // The status becomes its @Json string as the payload; for example, USER_TYPING_ENDED sends
        // typing-ended.
        val signal = KusServiceLocator.moshi.adapter(KusTypingStatus::class.java).toJsonValue(status)
        await(_pubnubConvo.signal(channel = channelName, message = signal!!))
        KusResult.Success(true)
    } catch (e: Exception) {
        KusLog.kusLogError("Error while sending typing status", e)
        KusResult.Error(e)
    }

    /**
     * The answered satisfaction response joins the conversation's history.
     */
    override suspend fun addSatisfactionRating(satisfaction: KusSatisfaction, channelName: String) {
        try {
            // With no rawJson, nothing is published and the method returns. A failed publish is
            // logged and dropped.
            await(_pubnubConvo.publish(channel = channelName, message = satisfaction.rawJson ?: return))
        } catch (e: Exception) {
            KusLog.kusLogError("Error while adding the satisfaction rating", e)
        }
    }

    override suspend fun subscribeToChannel(channelName: String): KusResult<Boolean> = try {
        // Success only means the call did not throw; it does not confirm the subscription.
        _pubnubConvo.subscribe(channels = listOf(channelName))
        KusResult.Success(true)
    } catch (e: Exception) {
        KusResult.Error(e)
    }

    override suspend fun unsubscribeFromChannel(channelName: String): KusResult<Boolean> = try {
        // Success likewise only means no exception was thrown.
        _pubnubConvo.unsubscribe(channels = listOf(channelName))
        KusResult.Success(true)
    } catch (e: Exception) {
        KusResult.Error(e)
    }

    override fun sendPresenceActivity(event: KusPresenceEvent) {
        // Before initialisation, and after clear, the event is dropped.
        if (!isInitialised) return
        // connected is true only for ONLINE.
        _pubnubConvo.presence(channelGroups = listOf(customerChannelGroup()), connected = event == KusPresenceEvent.ONLINE)
    }

    override suspend fun getTimeTokenMap(channelNames: List<String>): Map<String, Long> = try {
        // The meta client fetches the channels' latest messages. The extension then reduces them
        // to one timetoken per channel for this customer, or for an empty id when no customer is
        // set.
        await(_pubnubMeta.fetchMessages(channels = channelNames))
            ?.asMapOfChannelWithTimeToken(_customerId.orEmpty()).orEmpty()
    } catch (e: Exception) {
        KusLog.kusLogError("Error while fetching the read marks", e)
        emptyMap()
    }

    /**
     * The registration first deregisters a different stored token.
     */
    override suspend fun registerDeviceToken(deviceToken: String): KusResult<Boolean> =
        registerDeviceTokenOnPubnub(deviceToken)

    /**
     * With no stored token there is nothing to remove, and that counts as success.
     */
    override suspend fun deregisterDeviceForPushNotifications(): KusResult<Boolean> =
        sharedPreferences.getCurrentDeviceToken()?.let { deregisterDeviceToken(it) } ?: KusResult.Success(true)

    /**
     * The job is cancelled before the clients are destroyed. _orgId, uuid and the client fields
     * keep their values until the next run replaces them.
     */
    override fun clear() {
        pubnubInitializationJob?.cancel()
        clients().forEach { it.destroy() }
        isInitialised = false
        _customerId = null
    }
}
