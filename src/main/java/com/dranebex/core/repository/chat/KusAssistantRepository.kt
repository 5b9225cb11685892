/*
 * Declares the assistant operations the chat code uses: fetching an assistant, optionally for one
 * dialog; getting one by id; and posting a customer message to an assistant in a conversation,
 * with its action, deflection state and attachments. Every call returns a KusResult.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction

internal interface KusAssistantRepository {
    fun clear()

    suspend fun fetchAssistant(assistantId: String, dialogId: String?): KusResult<KusAssistant>

    suspend fun getAssistant(assistantId: String): KusResult<KusAssistant>

    /**
     * lastDeflectionData and attachments may be null, and isDeflecting tells whether the message
     * is sent during knowledge base deflection.
     */
    suspend fun postAssistantMessage(
        message: String,
        messageAction: KusMessageAction?,
        conversationId: String,
        assistantId: String,
        isDeflecting: Boolean,
        lastDeflectionData: KusKbLastDeflectionData?,
        attachments: List<KusChatAttachment>?
    ): KusResult<KusChatMessage>
}
