/*
 * Implements the chat API by routing calls to the repositories and the realtime service. A session
 * starts in a fixed order: settings, then realtime, then unread counts and active conversation
 * ids. logIn clears conversations and messages before starting a new session, and logOut clears
 * every repository and the PubNub clients. Messages go through send, which uploads attachments and
 * then posts to the assistant or to the conversation. Most methods pass a repository's KusResult
 * through, or map its Success to a simpler value, and return Error and Loading unchanged.
 */
package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import com.dranebex.core.DranebexCore
import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.listeners.KusListenerManagerImpl
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusChannelType
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.network.services.KusPubnubApi
import com.dranebex.core.repository.KusChatSettingRepository
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.repository.chat.KusAssistantRepository
import com.dranebex.core.repository.chat.KusChatMessageRepository
import com.dranebex.core.repository.chat.KusConversationRepository
import com.dranebex.core.repository.chat.KusUserRepository
import com.dranebex.core.utils.log.KusLog

/**
 * The chat API of the SDK, over the repositories and PubNub.
 */
internal class KusChatProviderImpl(
    private val chatSettingRepository: KusChatSettingRepository,
    private val conversationRepository: KusConversationRepository,
    private val chatMessageRepository: KusChatMessageRepository,
    private val userRepository: KusUserRepository,
    private val assistantRepository: KusAssistantRepository,
    private val trackingTokenRepository: KusTrackingTokenRepository,
    private val pubnubService: KusPubnubApi,
    private val listenerManager: KusListenerManagerImpl
) : KusChatProvider {

    /**
     * Settings first, then the customer (its tracking token), realtime, and the unread counts and
     * open conversations. Failures are returned, never thrown.
     */
    override suspend fun init(): KusResult<Boolean> = try {
        // Only a successful settings fetch starts the session. An Error is returned as it is, and
        // Loading passes through.
        when (val settings = chatSettingRepository.fetchChatSettings()) {
            is KusResult.Success -> {
                // Settings are fetched first because initAndSubscribe reads them and stops without
                // them.
                startCustomerSession()
                KusResult.Success(true)
            }
            is KusResult.Error -> settings
            KusResult.Loading -> KusResult.Loading
        }
    } catch (e: Exception) {
        KusLog.kusLogError("Error while initialising chat", e)
        KusResult.Error(e)
    }

    private suspend fun startCustomerSession() {
        // Read before realtime starts, and handed to the active-ids fetch even when null.
        val customerId = trackingTokenRepository.getCustomerId()
        // Reports nothing back, so the unread and active-id fetches run whether or not realtime
        // started.
        pubnubService.initAndSubscribe()
        conversationRepository.fetchUnreadCount()
        conversationRepository.fetchActiveConversationIds(customerId)
    }

    /**
     * The repository takes perPage before page, so the arguments are swapped here.
     */
    override suspend fun fetchConversations(page: Int, perPage: Int): KusResult<List<KusConversation>> =
        conversationRepository.fetchConversations(perPage, page, null)

    override suspend fun fetchConversation(conversationId: String): KusResult<KusConversation> =
        conversationRepository.fetchConversation(conversationId)

    override suspend fun getConversation(conversationId: String): KusResult<KusConversation> =
        conversationRepository.getConversation(conversationId)

    /**
     * Here too the repository takes perPage before page.
     */
    override suspend fun fetchChatMessages(
        conversationId: String,
        page: Int,
        perPage: Int,
        timestamp: Long?
    ): KusResult<List<Any>> = chatMessageRepository.fetchChatMessages(conversationId, perPage, page, timestamp)

    /**
     * The repository's data is dropped; only success or the error comes back.
     */
    override suspend fun describeConversation(conversationId: String, attributes: Map<String, Any>): KusResult<Boolean> =
        when (val result = conversationRepository.describeConversation(conversationId, attributes)) {
            is KusResult.Success -> KusResult.Success(true)
            is KusResult.Error -> result
            KusResult.Loading -> KusResult.Loading
        }

    override suspend fun endConversation(conversationId: String): KusResult<KusConversation> =
        conversationRepository.endConversation(conversationId)

    /**
     * The conversation is titled text (or its first message) and each of the messages is sent in
     * order, the attachments with the first.
     */
    override suspend fun createConversation(
        text: String?,
        conversationTags: List<String>?,
        attachments: List<KusUploadAttachment>?,
        customerMessageType: KusMessageAction?,
        lastDeflectionData: KusKbLastDeflectionData?,
        attributes: Map<String, Any>?
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>> {
        // The non-blank conversationTags become the messages that are sent, in their order.
        val messages = conversationTags.orEmpty().filter { it.isNotBlank() }
        // The title takes text first, then the first tag, then the first attachment's name, else
        // empty. With null text and tags [hi, there], the title is hi.
        val title = text ?: messages.firstOrNull() ?: attachments?.firstOrNull()?.name.orEmpty()
        // The channel is always chat here.
        val created = conversationRepository.createConversation(
            initialMessage = title,
            customerId = trackingTokenRepository.getCustomerId(),
            channel = "chat",
            attributes = attributes
        )
        // A failed create returns before any listener is told or any message is sent.
        val conversation = when (created) {
            is KusResult.Success -> created.data
            is KusResult.Error -> return created
            KusResult.Loading -> return KusResult.Loading
        }
        // Listeners hear of the conversation before its messages go out, so they learn of it even
        // if a send fails later.
        listenerManager.onConversationCreated(conversation)
        val sent = mutableListOf<KusChatMessage>()
        // With no tags, a single null-body message is sent when there are attachments, and nothing
        // otherwise. For example, no tags and two attachments give [null], one message carrying
        // both files.
        val bodies = messages.ifEmpty { if (attachments.isNullOrEmpty()) emptyList() else listOf(null) }
        // Only index 0 carries the attachments and is marked as the first message. With tags [a,
        // b], a goes with the files and b goes alone.
        bodies.forEachIndexed { index, body ->
            val result = send(
                conversation, body, customerMessageType, attachments.takeIf { index == 0 },
                lastDeflectionData, isFirstMessage = index == 0
            )
            when (result) {
                is KusResult.Success -> sent.add(result.data)
                is KusResult.Error -> return result
                KusResult.Loading -> return KusResult.Loading
            }
        }
        return KusResult.Success(conversation to sent)
    }

    override suspend fun sendMessageWithAttachments(
        text: String?,
        customerMessageType: KusMessageAction?,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        isNote: Boolean,
        lastDeflectionData: KusKbLastDeflectionData?
    ): KusResult<KusChatMessage> {
        // The conversation is looked up first because send needs its id and its assistant mode.
        val conversation = when (val result = getConversation(conversationId)) {
            is KusResult.Success -> result.data
            is KusResult.Error -> return result
            KusResult.Loading -> return KusResult.Loading
        }
        // Never marked first, so an added message is never sent as deflecting.
        return send(conversation, text, customerMessageType, attachments, lastDeflectionData, isFirstMessage = false)
    }

    /**
     * Uploads the attachments, then posts the message: to the assistant while the conversation is
     * in assistant mode, else to the conversation.
     */
    private suspend fun send(
        conversation: KusConversation,
        text: String?,
        messageAction: KusMessageAction?,
        attachments: List<KusUploadAttachment>?,
        lastDeflectionData: KusKbLastDeflectionData?,
        isFirstMessage: Boolean
    ): KusResult<KusChatMessage> {
        // An upload error stops the send before any message is posted.
        val uploaded = when (val result = chatMessageRepository.uploadAttachments(attachments)) {
            is KusResult.Success -> result.data
            is KusResult.Error -> return result
            KusResult.Loading -> return KusResult.Loading
        }
        // Resolved on each send, so a changed option or setting applies to the next message.
        val assistantId = activeAssistantId()
        // The assistant route needs both assistant mode and a known assistant id. Otherwise the
        // plain message route is used, even in assistant mode.
        return if (conversation.isInAssistantMode && assistantId != null) {
            // Null text is sent as empty, and only the conversation's first message is flagged as
            // deflecting.
            assistantRepository.postAssistantMessage(
                text.orEmpty(), messageAction, conversation.id, assistantId,
                isDeflecting = isFirstMessage, lastDeflectionData = lastDeflectionData, attachments = uploaded
            )
        } else {
            // A message action replaces the text with its displayText and sends its value as well.
            // An action with displayText Yes and value y sends Yes together with y.
            chatMessageRepository.sendMessageWithAttachment(
                messageAction?.displayText ?: text, messageAction?.value, lastDeflectionData, uploaded, conversation.id
            )
        }
    }

    /**
     * The active assistant set in DranebexCore's options comes first. Only a WithId choice yields
     * an id; otherwise the chat settings' assistant is used.
     */
    private suspend fun activeAssistantId(): String? =
        (DranebexCore.dranebexOptions?.chatActiveAssistant as? KusActiveAssistant.WithId)?.id
            ?: chatSettingRepository.getChatSettings().dataOrNull?.assistantId()

    /**
     * The channel of type shared_conversation. It is null when the conversation, its channel info
     * or such a channel is missing.
     */
    private suspend fun sharedChannel(conversationId: String): String? =
        getConversation(conversationId).dataOrNull?.channelInfo?.data?.channels
            ?.firstOrNull { it.type == KusChannelType.SHARED_CONVERSATION.value }?.name

    /**
     * When no shared channel is found, an error is returned and nothing is subscribed.
     */
    override suspend fun subscribeToTypingStatus(conversationId: String): KusResult<Boolean> =
        sharedChannel(conversationId)?.let { pubnubService.subscribeToChannel(it) }
            ?: KusResult.Error(KusApplicationException("No typing channel for conversation $conversationId"))

    /**
     * The same lookup is used, so unsubscribing also fails with an error when there is no shared
     * channel.
     */
    override suspend fun unsubscribeFromTypingStatus(conversationId: String): KusResult<Boolean> =
        sharedChannel(conversationId)?.let { pubnubService.unsubscribeFromChannel(it) }
            ?: KusResult.Error(KusApplicationException("No typing channel for conversation $conversationId"))

    /**
     * Goes through the message repository by conversation id, not by channel name.
     */
    override suspend fun sendTypingStatus(conversationId: String, status: KusTypingStatus): KusResult<Boolean> =
        chatMessageRepository.sendTypingStatus(conversationId, status)

    override suspend fun getChatSettings(): KusResult<KusChatSetting> = chatSettingRepository.getChatSettings()

    /**
     * The page is one-based and derived from the count already loaded. 45 loaded with 20 per page
     * gives 45 / 20 + 1 = 3.
     */
    override suspend fun getHistoricChatMessages(
        conversationId: String,
        currentMessageCount: Int,
        maxMessagesToFetch: Int
    ): KusResult<List<Any>> = chatMessageRepository.fetchHistoricChatMessages(
        conversationId, page = currentMessageCount / maxMessagesToFetch + 1, pageSize = maxMessagesToFetch
    )

    override suspend fun getInitialMessages(): KusResult<List<KusChatMessage>> {
        // With no assistant there are no opening messages, returned as an empty success.
        val assistantId = activeAssistantId() ?: return KusResult.Success(emptyList())
        // Returns the assistant's stored messages, not the reshaped initialMessages.
        return when (val assistant = assistantRepository.getAssistant(assistantId)) {
            is KusResult.Success -> KusResult.Success(assistant.data.messages)
            is KusResult.Error -> assistant
            KusResult.Loading -> KusResult.Loading
        }
    }

    override suspend fun submitSatisfactionForm(
        conversationId: String,
        formData: KusSatisfactionNetworkPostBody,
        formId: String?
    ): KusResult<KusSatisfaction> = conversationRepository.submitSatisfactionForm(conversationId, formData, formId)

    override suspend fun isChatAvailable(): KusResult<KusChatAvailability> = chatSettingRepository.isChatAvailable()

    override suspend fun getChatMessagesBeforeTimestamp(conversationId: String, timestamp: Long?, count: Int): KusResult<List<Any>> =
        chatMessageRepository.fetchChatMessagesBeforeTimestamp(conversationId, timestamp, count)

    /**
     * The cached settings are cleared and then fetched again.
     */
    override suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting> {
        chatSettingRepository.clear()
        return chatSettingRepository.fetchChatSettings()
    }

    /**
     * The assistant cache is cleared, then the given assistant is fetched.
     */
    override suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant> {
        assistantRepository.clear()
        return assistantRepository.fetchAssistant(assistantId, null)
    }

    override suspend fun describeCustomer(customerAttributes: KusCustomerDescribeAttributes): KusResult<Boolean> =
        userRepository.describeCustomer(customerAttributes)

    override suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule> =
        chatSettingRepository.fetchBusinessSchedule(scheduleId)

    /**
     * The identified customer replaces the current one: its conversations and realtime channels
     * take over.
     */
    override suspend fun logIn(jwtToken: String): KusResult<KusIdentifiedCustomer> {
        val result = userRepository.login(jwtToken)
        // Only a successful login clears the old customer's conversations and messages and
        // restarts the session. A failed login leaves the current state as it was.
        if (result is KusResult.Success) {
            conversationRepository.clear()
            chatMessageRepository.clear()
            // Realtime restarts for the new customer, and initAndSubscribe destroys the clients it
            // replaces.
            startCustomerSession()
        }
        return result
    }

    /**
     * Not suspending, so every clear runs at once. The chat settings stay cached.
     */
    override fun logOut() {
        trackingTokenRepository.clear()
        conversationRepository.clear()
        chatMessageRepository.clear()
        userRepository.clear()
        assistantRepository.clear()
        // Realtime is cleared last, after the repositories.
        pubnubService.clear()
    }

    override suspend fun markRead(conversationId: String, ids: List<String>) =
        conversationRepository.markRead(conversationId, ids)

    /**
     * Does nothing until realtime has been initialised.
     */
    override fun sendPresenceActivity(event: KusPresenceEvent) = pubnubService.sendPresenceActivity(event)

    override fun addChatListener(listener: KusChatListener) = listenerManager.addChatListener(listener)

    override fun removeChatListener(listener: KusChatListener) = listenerManager.removeChatListener(listener)

    override fun removeAllListeners() = listenerManager.removeAllListeners()

    /**
     * The count comes from the conversation repository.
     */
    override fun observeUnreadCount(): LiveData<Int> = conversationRepository.observeUnreadCount()

    override fun observeActiveConversationIds(): LiveData<Set<String>> = conversationRepository.observeActiveConversationIds()

    /**
     * when covers every KusActiveAssistant kind, so a new kind needs a branch here before this
     * compiles.
     */
    override suspend fun changeActiveAssistant(newActiveAssistant: KusActiveAssistant): KusResult<KusAssistant> =
        when (newActiveAssistant) {
            is KusActiveAssistant.WithId -> overrideAssistant(newActiveAssistant.id)
        }

    /**
     * The conversation ids are passed straight in as channel names.
     */
    override suspend fun getTimeTokenMap(conversationIds: List<String>): Map<String, Long> =
        pubnubService.getTimeTokenMap(conversationIds)
}
