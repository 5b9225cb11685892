/*
 * Declares the chat contract: suspending calls for conversations, messages, typing status,
 * satisfaction forms, settings, overrides and login that report success or failure through
 * KusResult, alongside non-suspending calls for logout, presence, listener registration and
 * LiveData streams of unread count and active conversation ids.
 */
package com.dranebex.core.providers

import androidx.lifecycle.LiveData
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.KusSchedule
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusAssistant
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

interface KusChatProvider {
    suspend fun init(): KusResult<Boolean>

    suspend fun fetchConversations(page: Int, perPage: Int): KusResult<List<KusConversation>>

    suspend fun fetchConversation(conversationId: String): KusResult<KusConversation>

    suspend fun getConversation(conversationId: String): KusResult<KusConversation>

    /**
     * The result list is typed Any, so callers must check each element's type before using it.
     */
    suspend fun fetchChatMessages(
        conversationId: String,
        page: Int,
        perPage: Int,
        timestamp: Long? = null,
    ): KusResult<List<Any>>

    suspend fun describeConversation(conversationId: String, attributes: Map<String, Any>): KusResult<Boolean>

    suspend fun endConversation(conversationId: String): KusResult<KusConversation>

    /**
     * Returns the new conversation paired with a list of chat messages. Only text,
     * customerMessageType, lastDeflectionData and attributes have defaults; conversationTags and
     * attachments must always be passed, even if null.
     */
    suspend fun createConversation(
        text: String? = null,
        conversationTags: List<String>?,
        attachments: List<KusUploadAttachment>?,
        customerMessageType: KusMessageAction? = null,
        lastDeflectionData: KusKbLastDeflectionData? = null,
        attributes: Map<String, Any>? = null,
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>>

    /**
     * Unlike createConversation, text and customerMessageType have no defaults and attachments
     * cannot be null; pass an empty list when sending text only.
     */
    suspend fun sendMessageWithAttachments(
        text: String?,
        customerMessageType: KusMessageAction?,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        isNote: Boolean = false,
        lastDeflectionData: KusKbLastDeflectionData? = null,
    ): KusResult<KusChatMessage>

    /**
     * Paired with unsubscribeFromTypingStatus for the same conversationId; each reports success as
     * a KusResult<Boolean>.
     */
    suspend fun subscribeToTypingStatus(conversationId: String): KusResult<Boolean>

    suspend fun unsubscribeFromTypingStatus(conversationId: String): KusResult<Boolean>

    suspend fun sendTypingStatus(conversationId: String, status: KusTypingStatus): KusResult<Boolean>

    suspend fun getChatSettings(): KusResult<KusChatSetting>

    suspend fun getHistoricChatMessages(conversationId: String, currentMessageCount: Int, maxMessagesToFetch: Int): KusResult<List<Any>>

    suspend fun getInitialMessages(): KusResult<List<KusChatMessage>>

    suspend fun submitSatisfactionForm(conversationId: String, formData: KusSatisfactionNetworkPostBody, formId: String?): KusResult<KusSatisfaction>

    suspend fun isChatAvailable(): KusResult<KusChatAvailability>

    /**
     * timestamp is nullable with no default, so callers pass null explicitly when they have none.
     */
    suspend fun getChatMessagesBeforeTimestamp(conversationId: String, timestamp: Long?, count: Int): KusResult<List<Any>>

    suspend fun overrideBrand(brandId: String): KusResult<KusChatSetting>

    suspend fun overrideAssistant(assistantId: String): KusResult<KusAssistant>

    suspend fun describeCustomer(customerAttributes: KusCustomerDescribeAttributes): KusResult<Boolean>

    suspend fun overrideBusinessSchedule(scheduleId: String): KusResult<KusSchedule>

    suspend fun logIn(jwtToken: String): KusResult<KusIdentifiedCustomer>

    /**
     * Neither suspending nor returning a KusResult, so callers get no success or failure signal
     * from logout.
     */
    fun logOut()

    /**
     * Suspends but returns Unit, so unlike most calls here no KusResult reports the outcome.
     */
    suspend fun markRead(conversationId: String, ids: List<String>)

    fun sendPresenceActivity(event: KusPresenceEvent)

    fun addChatListener(listener: KusChatListener)

    fun removeChatListener(listener: KusChatListener)

    fun removeAllListeners()

    /**
     * Exposed as LiveData, so values arrive through observers rather than a one-time fetch.
     */
    fun observeUnreadCount(): LiveData<Int>

    fun observeActiveConversationIds(): LiveData<Set<String>>

    suspend fun changeActiveAssistant(newActiveAssistant: KusActiveAssistant): KusResult<KusAssistant>

    /**
     * Returns a plain Map instead of a KusResult, so failure is not modeled in the return type.
     */
    suspend fun getTimeTokenMap(conversationIds: List<String>): Map<String, Long>
}
