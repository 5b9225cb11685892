/*
 * Looks up a conversation by id, preferring the in-memory _conversations list over the service,
 * then enriches it with transformConversation. Unlike fetchConversationBody, it can return a
 * cached instance, which transformConversation then changes in place.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.utils.log.KusLog

internal suspend fun KusConversationRepositoryImpl.getConversationBody(conversationId: String): KusResult<KusConversation> {
    // A blank id fails before either the cache or the service is used.
    if (conversationId.isBlank()) return KusResult.Error(KusApplicationException("Cannot fetch conversation with blank id"))

    try {

        // Pick the thing from the memory if it's present there
        val conversation = _conversations.firstOrNull { it.id == conversationId } ?: service.getConversationById(conversationId)
        val transformedConversation = transformConversation(conversation)
        return KusResult.Success(transformedConversation)
    } catch (error: Exception) {
        KusLog.kusLogError("Error while fetching conversation with id $conversationId", error)
    }
    return KusResult.Error(KusApplicationException("Error while fetching conversation with id $conversationId"))
}
