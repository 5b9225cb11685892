/*
 * Always loads a conversation by id from the service, never from memory, then enriches it through
 * transformConversation and wraps it in a KusResult.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.utils.log.KusLog

internal suspend fun KusConversationRepositoryImpl.fetchConversationBody(conversationId: String): KusResult<KusConversation> {
    if (conversationId.isBlank()) return KusResult.Error(KusApplicationException("Cannot fetch conversation with blank id"))

    try {
        val conversation = transformConversation(service.getConversationById(conversationId))
        return KusResult.Success(conversation)
    } catch (error: Exception) {
        KusLog.kusLogError("Error while fetching conversation with id $conversationId", error)
    }
    // This line is reached only after a logged exception, and the result carries a new generic
    // exception, not the caught one.
    return KusResult.Error(KusApplicationException("Error while fetching conversation with id $conversationId"))
}
