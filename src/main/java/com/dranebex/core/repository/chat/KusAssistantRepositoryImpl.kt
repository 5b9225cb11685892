/*
 * Fetches a chat assistant from the server, keeps the last successful result in memory, and posts
 * user messages to that assistant. postAssistantMessage calls getAssistant first, which returns
 * the cached result or falls back to fetchAssistant, so the first message sent triggers a fetch.
 * Network calls run on the IO dispatcher, and their failures are logged and returned as
 * KusResult.Error rather than thrown. Calling clear drops the cache so the next lookup goes back
 * to the server.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.exception.KusConversationClosedException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusAssistantInitNetworkPostBody
import com.dranebex.core.models.chat.KusAssistantMessageNetworkPostBody
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.utils.log.KusLog

import retrofit2.HttpException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KusAssistantRepositoryImpl(
	private val service: KusClientChatApi,
	private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
	private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : KusAssistantRepository {

	/**
	 * Set only on a successful fetch, so a failed fetch is not cached and the next getAssistant
	 * call retries it.
	 */
	private var assistant: KusResult<KusAssistant>? = null

	override fun clear() {
		assistant = null
	}

	/**
	 * Always goes to the server and ignores the cache. On success it replaces the cached value; on
	 * any Exception it leaves the previous cached value as it was.
	 */
	override suspend fun fetchAssistant(assistantId: String, dialogId: String?): KusResult<KusAssistant> =
		withContext(ioDispatcher) {
			try {
				KusLog.kusLogDebug(message = "Fetching Chat Assistant from server")
				val requestBody = KusAssistantInitNetworkPostBody(assistantId, dialogId)
				val fetchedAssistant = service.getAssistant(requestBody)
				val assistantResult = KusResult.Success(fetchedAssistant)
				assistant = assistantResult
				return@withContext assistantResult
			} catch (e: Exception) {
				KusLog.kusLogError(message = "Error while fetching Chat Assistant from server", throwable = e)
				return@withContext KusResult.Error(e)
			}
		}

	/**
	 * The cached result is returned whatever assistantId is passed; only an empty cache leads to a
	 * fetch, and that fetch sends no dialogId.
	 */
	override suspend fun getAssistant(assistantId: String): KusResult<KusAssistant> =
		assistant ?: run { fetchAssistant(assistantId, dialogId = null) }

	override suspend fun postAssistantMessage(
		message: String,
		messageAction: KusMessageAction?,
		conversationId: String,
		assistantId: String,
		isDeflecting: Boolean,
		lastDeflectionData: KusKbLastDeflectionData?,
		attachments: List<KusChatAttachment>?
	): KusResult<KusChatMessage> {

		// Throws only when both checks fail: a blank message with a non-empty conversationId
		// passes, as does an empty conversationId with real text. This is the only failure that is
		// thrown rather than returned.
		if (message.isBlank() && conversationId.isEmpty()) {
			val msg = "Error sending assistant message. ConversationId or Message cannot be null or empty"
			throw KusApplicationException(msg)
		}

		// Get Assistant details
		val assistantResult = getAssistant(assistantId)

		// An Error from getAssistant is replaced here by a new KusApplicationException that does
		// not carry the original cause.
		val assistant = assistantResult.dataOrNull ?: run {
			val errorMsg = "Error while sending message to Assistant - Assitant with id $assistantId not found"
			return KusResult.Error(KusApplicationException(errorMsg))
		}

		// With an action whose displayText is non-null, that text is sent as the body instead of
		// the typed message, and the action's value becomes the payload. With no action, the raw
		// message is sent and the payload is null.
		val payloadMessage = messageAction?.displayText ?: message
		val payloadValue = messageAction?.value

		// The assistant, dialog, node and initialMessages fields are filled only while deflecting
		// and are null otherwise. Only attachment ids are sent.
		val networkPostBody = KusAssistantMessageNetworkPostBody(
			assistant = if (isDeflecting) assistant.id else null,
			dialog = if (isDeflecting) assistant.dialog else null,
			node = if (isDeflecting) assistant.node else null,
			initialMessages = if (isDeflecting) assistant.initialMessages else null,
			session = conversationId,
			body = payloadMessage,
			lastDeflection = lastDeflectionData,
			payload = payloadValue,
			attachments = attachments?.map { attachment -> attachment.id }?.toList()
		)

		return withContext(ioDispatcher) {
			try {
				val response = service.postAssistantMessage(networkPostBody)
				// Puts the caller's full attachment objects back on the response, because the
				// request carried only their ids.
				response.attachments = attachments
				KusResult.Success(response)
			} catch (e: HttpException) {
				KusLog.run {
					// 423 (Locked) means the conversation has already been closed
					if (e.code() == 423) {
						kusLogError(
							message = "Error while sending message to Assistant, conversation is already closed",
							throwable = e
						)
						val errorMsg = "Error while sending message to Assistant, conversation is already closed"
						KusResult.Error(KusConversationClosedException(errorMsg))
					} else {
						kusLogError(message = "Error while sending message to Assistant", throwable = e)
						KusResult.Error(e)
					}
				}
			} catch (e: Exception) {
				KusLog.kusLogError(message = "Error while sending message to Assistant", throwable = e)
				KusResult.Error(e)
			}
		}
	}
}
