/*
 * Declares the operations the chat screen uses on one current conversation. These cover creating
 * it with first messages, attachments and optional context, and setting or refreshing it by id.
 * They also cover observing its messages and agent typing state as LiveData, sending messages,
 * marking them read, and handling satisfaction ratings, merges and customer deletion. Results that
 * can fail come back wrapped in KusResult. clear, the typing methods and the merge and deletion
 * callbacks are plain calls, while the rest suspend.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser
import com.dranebex.ui.model.KusSplitChatMessage

interface KusUiChatMessageRepository {
    fun clear()

    fun getCurrentConversationLiveData(): LiveData<KusResult<KusConversation>>

    suspend fun createConversation(
        message: String?,
        initialMessages: List<String>,
        files: List<KusUploadAttachment>,
        action: KusMessageAction? = null,
        lastDeflectionData: KusKbLastDeflectionData? = null,
        initContextData: Map<String, Any>? = null
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>>

    /**
     * Elements are typed only as Any, so a consumer has to check each item's type before using it.
     */
    suspend fun observeChatMessages(conversationId: String): LiveData<KusResult<List<Any>>>

    fun isValidConversationId(conversationId: String): Boolean

    suspend fun setCurrentConversationFromId(conversationId: String)

    suspend fun updateIfCurrentConversation(conversation: KusConversation)

    suspend fun addOrIgnoreChatMessage(conversationId: String, message: KusChatMessage): Boolean

    suspend fun getInitialMessages(): List<KusSplitChatMessage>

    suspend fun fetchChatMessages(currentConversationId: String)

    suspend fun fetchCurrentConversation(conversationId: String): KusResult<KusConversation>

    suspend fun getOrgAsUser(): KusUser?

    /**
     * message is nullable here, so attachments can be sent without text.
     */
    suspend fun sendMessageWithAttachment(
        message: String?,
        messageAction: KusMessageAction? = null,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        lastDeflectionData: KusKbLastDeflectionData? = null
    ): KusResult<KusChatMessage>

    /**
     * channelId is passed as a String rather than a numeric timestamp.
     */
    suspend fun markNewMessagesRead(conversationId: String?, channelId: String?, shouldRealtimeMarkRead: Boolean)

    /**
     * Observing and updating the typing state are not suspend functions, unlike most of this
     * contract, so they can be called outside a coroutine.
     */
    fun observeAgentTypingIndicator(conversationId: String): LiveData<KusTypingIndicator>

    fun updateAgentTyping(conversationId: String, typingIndicator: KusTypingIndicator)

    /**
     * Keyed by conversation id, as submitSatisfactionRating is; false when that conversation is not
     * the current one.
     */
    suspend fun onSatisfactionReceived(conversationId: String, satisfaction: KusSatisfaction): Boolean

    /**
     * The rating is a plain Int with no range stated here, and the comment may be null.
     */
    suspend fun submitSatisfactionRating(
        conversationId: String,
        customerRating: Int,
        customerComment: String?
    ): KusResult<KusSatisfaction>

    /**
     * This merge callback does not suspend, while the conversation repository's merge callback
     * does.
     */
    fun onConversationMerged(source: KusConversation, destination: KusConversation)

    fun onCustomerDeleted()
}
