package com.dranebex.core.network.services

import com.google.gson.JsonObject
import com.dranebex.core.DranebexCore
import com.dranebex.core.listeners.KusListenerManagerImpl
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.AttachmentPreview
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.TextPreview
import com.dranebex.core.models.pubnub.KusPubnubMessageEventType
import com.dranebex.core.models.pubnub.asChatMessage
import com.dranebex.core.models.pubnub.asConversation
import com.dranebex.core.models.pubnub.asKusConversationMergeData
import com.dranebex.core.models.pubnub.asSatisfaction
import com.dranebex.core.models.pubnub.asTypingStatus
import com.dranebex.core.models.pubnub.getMessageEvent
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.repository.chat.KusChatMessageRepository
import com.dranebex.core.repository.chat.KusConversationRepository
import com.dranebex.core.repository.chat.KusUserRepository
import com.dranebex.core.utils.log.KusLog
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.pubnub.api.models.consumer.pubsub.objects.PNObjectEventResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default SupervisorJob keeps one failed handler coroutine from cancelling the scope, so later
 * events are still processed. Exceptions inside launched coroutines are not caught by the try
 * blocks in message() or signal().
 */
internal class KusPubnubListener(
    private val chatMessageRepository: KusChatMessageRepository,
    private val conversationRepository: KusConversationRepository,
    private val userRepository: KusUserRepository,
    private val trackingTokenRepository: KusTrackingTokenRepository,
    private val pubnubApi: KusPubnubApi,
    private val listenerManager: KusListenerManagerImpl,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val job: Job = SupervisorJob(),
    private val scope: CoroutineScope = CoroutineScope(defaultDispatcher + job),
) : SubscribeCallback() {

    /**
     * Every step runs in one coroutine, in order. Listeners hear about the message, preview and
     * unread count before the stored conversation is updated.
     */
    private suspend fun onMessageReceived(result: PNMessageResult) =
        withContext(defaultDispatcher) {
            // The conversation id is the channel name up to its first "-", so "abc-123" gives
            // "abc". A channel with no "-" is used whole. The same rule is used for CSAT events
            // and typing signals.
            val conversationId = result.channel.split("-").first()
            val message =
                result.asChatMessage() ?: return@withContext
            val parsedMessage = chatMessageRepository.transformMessage(conversationId, message)

            // If we don't have a message to put, then escape out.
            if (parsedMessage !is KusResult.Success) return@withContext

            listenerManager.onChatMessageReceived(conversationId, parsedMessage.data)

            // An attachment decides the preview even when the message also has a body. A null body
            // is shown as "-".
            val updatedPreview = when (!parsedMessage.data.attachments.isNullOrEmpty()) {
                true -> AttachmentPreview(
                    direction = parsedMessage.data.direction
                )
                false -> TextPreview(text = parsedMessage.data.body ?: "-")
            }

            listenerManager.onPreviewChanged(conversationId, updatedPreview)

            // Only agent messages raise the unread count. For other directions this stays null and
            // the stored count is left as it was.
            val unreadMessageCount =
                if (parsedMessage.data.direction == KusChatMessageDirection.AGENT) {
                    val unreadCount =
                        conversationRepository.incrementUnreadCountInMap(conversationId = conversationId)

                    listenerManager.onUnreadCountChange(
                        conversationId,
                        unreadCount
                    )

                    unreadCount
                } else null

            // If the conversation cannot be loaded, its stored fields are not updated. The
            // listener calls above have already fired, and the delivery mark below still runs.
            when (val result = conversationRepository.getConversation(conversationId = conversationId)) {
                is KusResult.Success -> {
                    result.data.apply {
                        unreadMessageCount?.let {
                            this.unreadMessageCount = it
                        }
                        preview = updatedPreview
                        lastMessageAt = parsedMessage.data.createdAt
                        listenerManager.onConversationLastMessageAtChanged(
                            conversationId,
                            parsedMessage.data.createdAt
                        )
                        // Check if this user is in the list of members?
                        parsedMessage.data.sentByUser?.let {
                            // The members are copied into a new set. The conversation's users are
                            // replaced only when the sender is new, and onAgentJoined fires once
                            // per new member.
                            val users = users?.toMutableSet() ?: mutableSetOf()
                            if (!users.contains(it)) {
                                listenerManager.onAgentJoined(conversationId = conversationId, agent = it)
                                users.add(it)
                                this.users = users
                            }
                        }

                        // This is saved only after the count, preview, timestamp and members have
                        // all been applied.
                        conversationRepository.addOrReplace(destConversation = this)
                    }
                }
                else -> {}
            }

            // Mark as delivered.
            if (parsedMessage.data.direction == KusChatMessageDirection.AGENT) {
                // This runs only for agent messages, after the conversation update and whether or
                // not that update succeeded.
                chatMessageRepository.markAsDelivered(conversationId, listOf(parsedMessage.data))
            }
        }

    private fun onSatisfactionEventReceived(result: PNMessageResult) {
        val conversationId = result.channel.split("-").first()

        result.asSatisfaction()?.let {
            scope.launch {
                // Unlike chat messages, every satisfaction event raises the unread count, whatever
                // its sender.
                val updatedUnreadCount = conversationRepository.incrementUnreadCountInMap(conversationId)
                listenerManager.onUnreadCountChange(conversationId, updatedUnreadCount)
                listenerManager.onSatisfactionEventReceived(conversationId, it)
                listenerManager.onPreviewChanged(conversationId, TextPreview(text = it.form?.introduction ?: "-"))
            }
        }
    }

    private fun onConversationEnded(result: PNMessageResult) {
        KusLog.kusLogDebug("on conversation ended event received")
        result.asConversation()?.let {
            scope.launch {
                val conversation = conversationRepository.transformConversation(it)
                listenerManager.onConversationEnded(conversation)
                conversationRepository.markConversationEnded(conversation)
            }
        }
    }
    private fun onConversationDeleted(result: PNMessageResult) {
        KusLog.kusLogDebug("on conversation ended event received")
        result.asConversation()?.let {
            scope.launch {
                val conversation = conversationRepository.transformConversation(it)
                // The flag is set before listeners and the repository receive the conversation, so
                // both see it as deleted.
                conversation.isDeleted = true
                listenerManager.onConversationDeleted(conversation)
                conversationRepository.markConversationDeleted(conversation)
            }
        }
    }

    private fun onConversationMerged(result: PNMessageResult) {
        KusLog.kusLogDebug("on conversation merged event received")
        result.asKusConversationMergeData()?.let {
            // A missing source or target id returns from the whole method, and no coroutine is
            // started.
            val sourceId = it.relationships?.source?.data?.id ?: return
            val targetId = it.relationships?.target?.data?.id ?: return

            scope.launch {
                val oldConversation =
                    (conversationRepository.getConversation(sourceId).dataOrNull) ?: return@launch
                val newConversation =
                    (conversationRepository.getConversation(targetId).dataOrNull) ?: return@launch

                // Listeners receive the old conversation with mergedTo pointing at the target id.
                oldConversation.mergedTo = targetId
                listenerManager.onConversationMerged(source = oldConversation, target = newConversation)
            }
        }
    }

    private fun onAssistantEnded(result: PNMessageResult) {
        KusLog.kusLogDebug("on assistant ended event received")
        result.asConversation()?.let {
            scope.launch {
                val conversation = conversationRepository.transformConversation(it)
                // The conversation is stored before listeners are told, so a listener reading the
                // repository sees the updated state.
                conversationRepository.addOrReplace(conversation)
                listenerManager.onAssistantEnded(conversation)
            }
        }
    }

    private fun onCustomerDeleted(result: PNMessageResult) {
        scope.launch {
            listenerManager.onCustomerDeleted()
            // Any exception from instance or logOut() is logged at debug level and ignored.
            // Listeners have already been told about the deletion.
            try {
                DranebexCore.instance.logOut()
            } catch (ex: Exception) {
                KusLog.kusLogDebug("Dranebex not initialized, no logout required")
            }
        }
    }

    private fun onCustomerMerged(customerId: String) {
        scope.launch {
            // The new customer id is set before subscribing again, and listeners are told only
            // after initAndSubscribe returns.
            trackingTokenRepository.setCustomerId(customerId)
            pubnubApi.initAndSubscribe()
            listenerManager.onCustomerMerged(customerId)
        }
    }

    private fun onSessionUpdate(result: PNMessageResult) {
        try {
            // A non-object message or a missing key throws. The catch below logs it and the event
            // is dropped.
            val data = result.message as JsonObject
            val changes = data.getAsJsonObject("data").getAsJsonObject("changes")

            // Only a "remove" op on lockedAt counts as an unlock. Any other change is read as a
            // customer change, and that path throws unless relationships.customer.after.data.id
            // exists.
            if (changes.getAsJsonObject("attributes").has("lockedAt") &&
                changes.getAsJsonObject("attributes").getAsJsonObject("lockedAt")
                    .get("op").asString == "remove"
            ) {
                // User has unlocked the conversation. Fire onConversationUnended.
                val conversationId = data.get("id").asString
                conversationId?.let {
                    reopenConversation(it)
                }
            } else {
                // Otherwise the session's customer changed: treat it as a customer merge.
                changes.getAsJsonObject("relationships")
                    .getAsJsonObject("customer")
                    .getAsJsonObject("after")
                    .getAsJsonObject("data")
                    .get("id").asString?.let {
                        onCustomerMerged(it)
                    }
            }
        } catch (ex: Exception) {
            KusLog.kusLogError("Exception while converting PNMessageResult asMergedCustomerId", ex)
        }
    }

    private fun reopenConversation(conversationId: String) {
        scope.launch {
            when (val result = conversationRepository.reopenConversation(conversationId)) {
                is KusResult.Success -> listenerManager.onConversationUnended(result.data)
                else -> {}
            }
        }
    }

    /**
     * Once cancelled, the scope starts no new handlers, so events that arrive after this are
     * effectively dropped.
     */
    fun clear() = scope.cancel()

    override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
        KusLog.kusLogPubnub("Pubnub message callback : $pnMessageResult")
        try {
            // Events with no name, or a name not listed here, are ignored.
            pnMessageResult.getMessageEvent()?.name?.let { eventName ->
                when (eventName) {
                    KusPubnubMessageEventType.AGENT_MESSAGE_RECEIVED,
                    KusPubnubMessageEventType.USER_MESSAGE_RECEIVED -> {
                        // onMessageReceived also switches to defaultDispatcher itself, so calling
                        // it from any context gives the same thread pool.
                        scope.launch(defaultDispatcher) {
                            onMessageReceived(pnMessageResult)
                        }
                    }
                    KusPubnubMessageEventType.CONVERSATION_ENDED -> {
                        onConversationEnded(pnMessageResult)
                    }
                    KusPubnubMessageEventType.CONVERSATION_DELETED -> {
                        onConversationDeleted(pnMessageResult)
                    }
                    KusPubnubMessageEventType.SESSION_UPDATE -> {
                        onSessionUpdate(pnMessageResult)
                    }
                    KusPubnubMessageEventType.CSAT -> {
                        onSatisfactionEventReceived(pnMessageResult)
                    }
                    KusPubnubMessageEventType.ASSISTANT_ENDED -> {
                        onAssistantEnded(pnMessageResult)
                    }
                    KusPubnubMessageEventType.CONVERSATION_MERGED -> {
                        onConversationMerged(pnMessageResult)
                    }
                    KusPubnubMessageEventType.CUSTOMER_DELETED -> {
                        onCustomerDeleted(pnMessageResult)
                    }
                    else -> {}
                }
            }
        } catch (ex: Exception) {
            KusLog.kusLogError("Error while handling pubnub message event", ex)
        }
    }

    override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {
        KusLog.kusLogPubnub("Pubnub messageAction callback : $pnMessageActionResult")
    }

    override fun objects(pubnub: PubNub, objectEvent: PNObjectEventResult) {
        KusLog.kusLogPubnub("Pubnub objects callback : $objectEvent")
    }

    override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {
        KusLog.kusLogPubnub("Pubnub presence callback : $pnPresenceEventResult")
    }

    override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {
        try {
            val typingStatus = pnSignalResult.asTypingStatus()
            // Only the user typing start and end statuses are forwarded. Any other status is
            // dropped before a coroutine is started.
            if (typingStatus != KusTypingStatus.USER_TYPING_STARTED && typingStatus != KusTypingStatus.USER_TYPING_ENDED) return
            scope.launch(defaultDispatcher) {
                val conversationId = pnSignalResult.channel.split("-").first()
                // Signals with no publisher are dropped, because the indicator needs a user id.
                val userId = pnSignalResult.publisher ?: return@launch

                // If the user lookup fails, the indicator is still sent, with a null user.
                val kusUser = userRepository.getUser(userId).dataOrNull
                val typingIndicator = KusTypingIndicator(
                    conversationId = conversationId,
                    userId = userId,
                    user = kusUser,
                    status = typingStatus
                )
                listenerManager.onAgentIsTyping(
                    conversationId,
                    typingIndicator = typingIndicator
                )
            }
        } catch (ex: Exception) {
            KusLog.kusLogError("Error while handling pubnub signal event", ex)
        }
    }

    override fun status(pubnub: PubNub, pnStatus: PNStatus) {
        KusLog.kusLogPubnub("Pubnub Status callback : $pnStatus")
    }
}
