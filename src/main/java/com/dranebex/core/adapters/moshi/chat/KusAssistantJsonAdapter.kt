/*
 * Builds a KusAssistant from a JSON:API envelope whose primary data has type ASSISTANT. The dialog
 * and node ids are taken from its relationships. Included TEMPLATE entries are collected into a
 * map keyed by id, and included CHAT_MESSAGE entries are decoded, then linked to their template
 * through the template relationship id. Any other primary type is logged and yields null.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class KusAssistantJsonAdapter {

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusAssistantAdapter: JsonAdapter<KusAssistant>,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusAssistant? {
        // peekJson reads from a fork, so the main reader is left unconsumed for the envelope
        // adapter on the next line. The peeked value is serialised back to a JSON string, so
        // rawJson here holds text rather than the parsed value that the other adapters store.
        val jsonValue = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val document = kusObjectBaseModelAdapter.fromJson(jsonReader)
        val data = document?.data
        var assistant: KusAssistant? = null

        if (data?.type == KusModelType.ASSISTANT) {
            assistant = kusAssistantAdapter.fromJsonValue(data.attributes)
            assistant?.let { kusAssistant ->
                kusAssistant.id = data.id
                kusAssistant.rawJson = jsonValue
                // orEmpty turns a missing dialog or node relationship into an empty string rather
                // than null.
                kusAssistant.dialog = data.relationships?.dialog?.data?.id.orEmpty()
                kusAssistant.node = data.relationships?.node?.data?.id.orEmpty()
                // Each message is held with its template id and resolved only after the whole
                // included list has been scanned, so a template listed after a message that refers
                // to it is still found.
                val messages = mutableListOf<Pair<KusChatMessage, String?>>()
                val templateMap = mutableMapOf<String?, KusMessageTemplate>()
                document.included?.forEach { includedModel ->
                    when (includedModel.type) {
                        KusModelType.TEMPLATE -> {
                            val template = kusMessageTemplateAdapter.fromJsonValue(includedModel.attributes)
                            template?.id = includedModel.id
                            template?.let { template ->
                                templateMap[includedModel.id] = template
                            }
                        }
                        KusModelType.CHAT_MESSAGE -> {
                            val message = kusChatMessageAdapter.fromJsonValue(includedModel.attributes)
                            message?.let {
                                val templateId = includedModel.relationships?.template?.data?.id
                                messages.add(message to templateId)
                            }
                        }

                        else -> {}
                    }
                }
                val parsedMessages = messages.map { (message, templateId) ->
                    message.template = templateMap[templateId]
                    message
                }
                kusAssistant.messages = parsedMessages.toMutableList()
            }
        } else {
            KusRemoteLog.logError(KusAssistantJsonAdapter::class.toString(), "Expected Document type is: assistant. Returned Document type is: ${data?.type}\"")
            KusLog.kusLogError("Error in conversion of KusAssistant object. Expected Document type is: assistant. Returned Document type is: ${data?.type}")
        }
        return assistant
    }
}
