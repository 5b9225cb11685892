/*
 * Builds a page of chat messages from an array document whose included section carries message
 * templates and knowledge-base articles. The whole payload is first copied as a string, and then
 * the base-model adapter consumes the reader. Each CHAT_MESSAGE entry goes through
 * convertToChatMessage, which resolves its template from the included models through
 * convertToTemplate. Failures are contained per message, so one bad entry drops only itself.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusKbDeflectMessageTemplate
import com.dranebex.core.models.chat.KusMessagePage
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

internal class KusMessagePageJsonAdapter {
    /**
     * Attachment ids and the sender id come from relationships; a message whose template id has no
     * matching TEMPLATE model among the included models is left without a template set.
     */
    private fun convertToChatMessage(
        kusModel: KusModel,
        kusModels: List<KusModel>?,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusKbArticleAdapter: JsonAdapter<KusKbArticle>,
        originalJson: String
    ): KusChatMessage? {
        val chatMessage = kusChatMessageAdapter.fromJsonValue(kusModel.attributes)
        chatMessage?.let {
            it.id = kusModel.id
            // Each message stores the whole page's JSON, not only its own entry.
            it.rawJson = originalJson
            it.sentById = kusModel.relationships?.sentBy?.data?.id
            kusModel.relationships?.attachments?.let { attachments ->
                it.attachmentIds = attachments.data.map { attachment ->
                    attachment.id
                }.toList()
            }

            // The message template is looked up among the included models
            kusModel.relationships?.template?.data?.id?.let { templateId ->
                if (kusModels != null) {
                    val templateModel = kusModels.firstOrNull { nestedModel ->
                        nestedModel.type == KusModelType.TEMPLATE && nestedModel.id == templateId
                    }

                    if (templateModel == null) {
                        // This leaves only the lambda, so the message is still returned, just
                        // without a template.
                        return@let
                    }

                    it.template = convertToTemplate(
                        templateModel,
                        kusMessageTemplateAdapter,
                        kusKbArticleAdapter,
                        kusModels
                    )
                }
            }
        }

        return chatMessage
    }

    /**
     * A deflection template receives every KB_ARTICLE model in the included list, not only the
     * articles it references: with one template and three articles included, all three are
     * attached. Articles whose attributes parse to null are dropped by mapNotNull, and other
     * template kinds get only their id.
     */
    private fun convertToTemplate(
        kusModel: KusModel,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusKbArticleAdapter: JsonAdapter<KusKbArticle>,
        kusModels: List<KusModel>
    ): KusMessageTemplate? {
        val template = kusMessageTemplateAdapter.fromJsonValue(kusModel.attributes)
        template?.id = kusModel.id

        if (template is KusKbDeflectMessageTemplate) {
            template.articles = kusModels.filter {
                it.type == KusModelType.KB_ARTICLE
            }.mapNotNull { kbArticleModel ->
                val kbArticle = kusKbArticleAdapter.fromJsonValue(kbArticleModel.attributes)
                kbArticle?.id = kbArticleModel.id

                kbArticle
            }.toList()
        }

        return template
    }

    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusArrayBaseModelAdapter: JsonAdapter<KusArrayBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>
    ): KusMessagePage? {
        // Peeking keeps the reader's position, so the base-model adapter below still sees the full
        // document.
        val rawJson = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())

        val messageModel = kusArrayBaseModelAdapter.fromJson(jsonReader)
        val chatMessagesData = messageModel?.data
        // A missing data array returns null after logging, while an empty one gives an empty page.
        if (chatMessagesData != null) {
            val chatMessages: MutableList<KusChatMessage> = mutableListOf()
            chatMessagesData.forEach {
                // Entries of other types are skipped without logging.
                if (it.type == KusModelType.CHAT_MESSAGE) {
                    try {
                        val chatMessage = convertToChatMessage(
                            it,
                            messageModel?.included,
                            kusChatMessageAdapter,
                            kusMessageTemplateAdapter,
                            kusArticleAdapter,
                            rawJson
                        )

                        if (chatMessage != null) {
                            chatMessages.add(chatMessage)
                        }
                    } catch (ex: Exception) {
                        KusRemoteLog.logError(
                            KusMessagePageJsonAdapter::class.toString(),
                            "Error in conversion of chat message object",
                            ex
                        )
                        KusLog.kusLogError("Error in conversion of chat message object", ex)
                    }
                }
            }
            return KusMessagePage(chatMessages)
        } else {
            KusRemoteLog.logError(
                KusMessagePageJsonAdapter::class.toString(),
                "Error in conversion of List of KusChatMessage"
            )
            KusLog.kusLogError("Error in conversion of List of KusChatMessage")
        }
        return null
    }
}
