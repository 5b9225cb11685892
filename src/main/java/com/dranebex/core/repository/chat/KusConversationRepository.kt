/*
 * Declares conversation operations in three groups: LiveData streams of active conversation ids
 * and unread count, updates to conversation state, and server calls that return KusResult.
 * Observation and clear are plain functions, while loading and updating suspend. Several update
 * methods return nothing, so their outcome is not reported to the caller directly.
 */
package com.dranebex.core.repository.chat

import androidx.lifecycle.LiveData

import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody

internal interface KusConversationRepository {
	fun observeActiveConversationIds(): LiveData<Set<String>>
	fun observeUnreadCount(): LiveData<Int>
	/**
	 * The customerId is nullable and the call returns no result to the caller.
	 */
	suspend fun fetchActiveConversationIds(customerId: String?)
	fun clear()
	suspend fun transformConversation(conversation: KusConversation): KusConversation
	suspend fun getConversation(conversationId: String): KusResult<KusConversation>
	suspend fun markRead(conversationId: String, ids: List<String>?)
	/**
	 * Each of these three accepts a null conversation.
	 */
	suspend fun addOrReplace(destConversation: KusConversation?)
	suspend fun markConversationEnded(endedConversation: KusConversation?)
	suspend fun markConversationDeleted(deletedConversation: KusConversation?)
	/**
	 * Synchronous and accepts a null id. The count comes back as an Int.
	 */
	fun incrementUnreadCountInMap(conversationId: String?): Int

	suspend fun fetchConversation(conversationId: String): KusResult<KusConversation>
	/**
	 * customerId defaults to null, but channel comes after it with no default, so callers that
	 * skip customerId must name the following arguments.
	 */
	suspend fun createConversation(
		initialMessage: String,
		customerId: String? = null,
		channel: String,
		attributes: Map<String, Any?>?
	): KusResult<KusConversation>

	suspend fun endConversation(conversationId: String): KusResult<KusConversation>
	suspend fun reopenConversation(conversationId: String): KusResult<KusConversation>
	suspend fun describeConversation(conversationId: String, attributes: Map<String, Any?>?): KusResult<KusObjectBaseModel>
	/**
	 * The unread counts come back as a map keyed by string rather than as the single Int exposed
	 * by observeUnreadCount.
	 */
	suspend fun fetchUnreadCount(): KusResult<Map<String, Int>>
	suspend fun fetchConversations(limit: Int, page: Int, searchQuery: String?): KusResult<List<KusConversation>>
	/**
	 * The formId may be null, while the conversation id and body are required.
	 */
	suspend fun submitSatisfactionForm(
		conversationId: String,
		body: KusSatisfactionNetworkPostBody,
		formId: String?
	): KusResult<KusSatisfaction>
}
