/*
 * Sends custom attributes for one conversation to the describe endpoint and wraps the reply in a
 * KusResult. Every exception is caught and returned as KusResult.Error with the original
 * exception, so callers see failures only through the result, while the log message depends on the
 * cause.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversationDescribeNetworkPostBody
import com.dranebex.core.utils.log.KusLog

import retrofit2.HttpException

internal suspend fun KusConversationRepositoryImpl.describeConversationBody(conversationId: String, attributes: Map<String, Any>): KusResult<KusObjectBaseModel> {
    return try {
        KusLog.kusLogDebug("Describing conversation with id $conversationId and attributes $attributes")
        service.describeConversation(conversationId, KusConversationDescribeNetworkPostBody(attributes)).let {
            KusResult.Success(it)
        }
    } catch (error: Exception) {
        if (error is HttpException) {
            // An HTTP 400 gets a log hint that the attributes may be missing from the conversation
            // klass.
            if (error.code() == 400) {
                KusLog.kusLogError("Error while calling describe. Please check the custom attributes are present in Dranebex Conversation Klass ${error.localizedMessage}")
            } else {
                KusLog.kusLogError("Error while calling describe. ${error.localizedMessage}")
            }
        } else {
            KusLog.kusLogError("Error while calling describe. ${error.localizedMessage}")
        }
        KusResult.Error(error)
    }
}
