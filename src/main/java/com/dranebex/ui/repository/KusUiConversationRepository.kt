/*
 * Declares the contract for the customer's list of conversations. The list is observed as LiveData
 * of a KusResult, fetched on demand, and patched by conversation id for last-message time,
 * preview, unread count and added agents, with creation and merge handling alongside.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser

interface KusUiConversationRepository {
    fun clear()

    fun observeConversations(): LiveData<KusResult<List<KusConversation>>>

    /**
     * force defaults to false, so a plain call leaves the choice of whether to refetch to the
     * implementation.
     */
    suspend fun fetchConversations(force: Boolean = false)

    suspend fun addOrReplace(conversation: KusConversation)

    /**
     * lastMessageAt is a Long, unlike the String channelId used for read marking.
     */
    suspend fun updateLastMessageAt(conversationId: String, lastMessageAt: Long)

    suspend fun updatePreview(conversationId: String, preview: KusConversationPreview)

    suspend fun addAgent(conversationId: String, agent: KusUser): KusResult<KusConversation>

    /**
     * This has the same signature and defaults as createConversation in the chat message
     * repository and returns the new conversation with its first messages.
     */
    suspend fun createConversation(
        message: String?,
        initialMessages: List<String>,
        files: List<KusUploadAttachment>,
        action: KusMessageAction? = null,
        lastDeflectionData: KusKbLastDeflectionData? = null,
        initContextData: Map<String, Any>? = null
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>>

    /**
     * Both parameters are full conversations, not their ids.
     */
    suspend fun onConversationMerged(source: KusConversation, destination: KusConversation)

    suspend fun updateUnreadCount(conversationId: String, newUnreadCount: Int)
}
