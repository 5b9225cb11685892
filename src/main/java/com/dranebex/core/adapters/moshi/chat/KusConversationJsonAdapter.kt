/*
 * Converts JSON:API-style documents into conversations: one function turns an array document into
 * a list, and the other turns a single-object document into one conversation. Both first copy the
 * whole payload as a string through a peeked reader. They then let the delegate base-model adapter
 * consume the real reader, and the conversation adapter parses each entry's attributes. Ids and
 * relationship ids come from the envelope, not the attributes, and are written onto the parsed
 * object afterwards.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusConversationJsonAdapter {
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusConversationAdapter: JsonAdapter<KusConversation>,
        kusArrayBaseModelAdapter: JsonAdapter<KusArrayBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): List<KusConversation>? {
        // The peeked reader reads ahead without consuming, so the same document is still there for
        // the base-model adapter on the next line; reversing the order would leave nothing for the
        // raw copy.
        val originalJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())

        val conversationModel = kusArrayBaseModelAdapter.fromJson(jsonReader)?.data
        // A missing or null data array yields null, whereas an empty array yields an empty list.
        if (conversationModel == null) {
            KusRemoteLog.logError(
                KusConversationJsonAdapter::class.toString(),
                "Error in conversion of List<KusConversation>"
            )
            KusLog.kusLogError("Error in conversion of List<KusConversation>")
            return null
        }

        val conversations: MutableList<KusConversation> = mutableListOf()
        conversationModel.forEach {
            // Entries of any other type are skipped without logging.
            if (it.type == KusModelType.CHAT_SESSION) {
                try {
                    val conversation = kusConversationAdapter.fromJsonValue(it.attributes)
                    conversation?.id = it.id
                    conversation?.mergedTo = it.relationships?.mergedTo?.data?.id
                    conversation?.brandId = it.relationships?.brand?.data?.id
                    // Every conversation in the list gets the same whole-document string, not just
                    // its own entry.
                    conversation?.rawJson = originalJson

                    if (conversation != null) {
                        conversations.add(conversation)
                    }
                } catch (ex: Exception) {
                    KusRemoteLog.logError(
                        KusConversationJsonAdapter::class.toString(),
                        "Error in conversion of conversation object",
                        ex
                    )
                    KusLog.kusLogError("Error in conversion of conversation object", ex)
                }
            }
        }
        return conversations
    }

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusConversationAdapter: JsonAdapter<KusConversation>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusConversation? {
        val originalJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())

        val documentModel = kusObjectBaseModelAdapter.fromJson(jsonReader)?.data
        // Not wrapped in a document: parse the conversation from the raw JSON itself
        if (documentModel == null) {
            return kusConversationAdapter.fromJson(originalJson)
        }

        var conversation: KusConversation? = null
        // A wrong type is logged and null returned, but unlike the list form there is no try here,
        // so an exception while parsing attributes reaches the caller.
        if (documentModel.type == KusModelType.CHAT_SESSION) {
            conversation = kusConversationAdapter.fromJsonValue(documentModel.attributes)
            conversation?.id = documentModel.id
            conversation?.mergedTo = documentModel.relationships?.mergedTo?.data?.id
            conversation?.rawJson = originalJson
        } else {
            KusRemoteLog.logError(
                KusConversationJsonAdapter::class.toString(),
                "Expected Document type is: chat_session. Returned Document type is: " + documentModel.type
            )
            KusLog.kusLogError(
                "Error in conversion of Model object. Expected Document type is: chat_session. Returned Document type is: " + documentModel.type
            )
        }
        return conversation
    }
}
