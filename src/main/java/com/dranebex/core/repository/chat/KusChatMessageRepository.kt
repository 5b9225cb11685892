/*
 * Declares the suspend operations for loading, sending and delivery-marking chat messages and
 * attachments. All of them except markNewAgentMessagesDelivered and clear return a KusResult. The
 * message fetches return List<Any>, so callers must check the type of each element.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment

internal interface KusChatMessageRepository {
	suspend fun markNewAgentMessagesDelivered()
	/**
	 * The timestamp defaults to null, so callers can page by limit and page alone.
	 */
	suspend fun fetchChatMessages(conversationId: String, limit: Int, page: Int, timestamp: Long? = null): KusResult<List<Any>>
	suspend fun fetchHistoricChatMessages(conversationId: String, page: Int, pageSize: Int): KusResult<List<Any>>
	suspend fun sendTypingStatus(conversationId: String, typingStatus: KusTypingStatus): KusResult<Boolean>
	suspend fun sendMessageWithAttachment(
		message: String?,
		payload: String?,
		data: KusKbLastDeflectionData?,
		attachments: List<KusChatAttachment>?,
		conversationId: String
	): KusResult<KusChatMessage>

	/**
	 * Turns KusUploadAttachment items into the KusChatAttachment type that
	 * sendMessageWithAttachment accepts.
	 */
	suspend fun uploadAttachments(attachments: List<KusUploadAttachment>?): KusResult<List<KusChatAttachment>>
	suspend fun markAsDelivered(conversationId: String, messages: List<KusChatMessage>): KusResult<Boolean>
	suspend fun fetchChatMessagesBeforeTimestamp(conversationId: String, timestamp: Long?, limit: Int): KusResult<List<Any>>
	/**
	 * Not a suspend function, unlike most members, so it can be called outside a coroutine.
	 */
	fun clear()
	suspend fun transformMessage(conversationId: String, chatMessage: KusChatMessage): KusResult<KusChatMessage>
}
