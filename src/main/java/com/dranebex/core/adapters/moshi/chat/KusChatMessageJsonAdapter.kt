/*
 * Moshi calls the three @FromJson methods to build a chat message list, a single chat message, or
 * an attachment from documents whose data entries carry a type, id, attributes and relationships.
 * Each method first peeks the whole value and keeps it as JSON text before the base-model adapter
 * consumes the reader, so the parsed models can carry that text as rawJson. Both message paths go
 * through convertToChatMessage, which copies ids and relationship links onto the message and
 * resolves a referenced template from included via convertToTemplate. Wrong document types are
 * logged both locally and remotely, and then yield null or are skipped.
 */
package com.dranebex.core.adapters.moshi.chat

import com.dranebex.core.models.KusArrayBaseModel
import com.dranebex.core.models.KusModel
import com.dranebex.core.models.KusModelType
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusKbDeflectMessageTemplate
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.core.utils.log.KusLog
import com.dranebex.core.utils.log.KusRemoteLog
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

/**
 * Converts chat message and attachment documents, resolving their data and included keys
 * into the corresponding models.
 */
internal class KusChatMessageJsonAdapter {

    /**
     * Builds messages from an array document. Only entries typed CHAT_MESSAGE are converted, and
     * other types are skipped silently. A failure on one entry is logged and drops only that
     * entry. If model or its data is null, the result is null rather than an empty list. Every
     * message gets the same rawJson, the text of the entire array, so a three-message response
     * stores that full text three times.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusArrayBaseModelAdapter: JsonAdapter<KusArrayBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>
    ): MutableList<KusChatMessage>? {
        // peekJson reads ahead without advancing jsonReader, which stays at the start for the
        // base-model adapter on the next line; reading jsonReader itself first would leave nothing
        // for that adapter.
        val jsonObject = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val model: KusArrayBaseModel? = kusArrayBaseModelAdapter.fromJson(jsonReader)
        val chatMessages: MutableList<KusChatMessage>?
        val dataList: List<KusModel>? = model?.data

        if (dataList != null) {
            chatMessages = mutableListOf()
            dataList.forEach { document ->
                if (document.type == KusModelType.CHAT_MESSAGE) {
                    try {
                        val chatMessage =
                            convertToChatMessage(
                                document, model.included,
                                kusChatMessageAdapter,
                                kusMessageTemplateAdapter,
                                kusArticleAdapter,
                                jsonObject
                            )
                        chatMessage?.let {
                            chatMessages.add(it)
                        }
                    } catch (e: Exception) {
                        KusRemoteLog.logError(
                            KusChatMessageJsonAdapter::class.toString(),
                            "Error in conversion of List of KusChatMessage",
                            e
                        )
                        KusLog.kusLogError("Error in conversion of chat message object", e)
                    }
                }
            }
        } else {
            KusRemoteLog.logError(
                KusChatMessageJsonAdapter::class.toString(),
                "Error in conversion of List of KusChatMessage"
            )
            KusLog.kusLogError("Error in conversion of List of KusChatMessage")
            chatMessages = null
        }

        return chatMessages
    }

    /**
     * Builds one message from an object document. When model or its data is missing, the whole
     * peeked text is parsed directly as a KusChatMessage instead. A SATISFACTION_RESPONSE document
     * returns null with only a debug log, and any other non-message type returns null with error
     * logs. Unlike the list method, exceptions from convertToChatMessage are not caught here.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatMessageAdapter: JsonAdapter<KusChatMessage>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>,
        kusMessageTemplateAdapter: JsonAdapter<KusMessageTemplate>,
        kusArticleAdapter: JsonAdapter<KusKbArticle>
    ): KusChatMessage? {
        val jsonObject = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val model: KusObjectBaseModel? = kusObjectBaseModelAdapter.fromJson(jsonReader)
        var chatMessage: KusChatMessage? = null

        val document: KusModel? = model?.data
        if (model == null || document == null) {
            return kusChatMessageAdapter.fromJson(jsonObject)
        }

        when {
            document.type == KusModelType.CHAT_MESSAGE -> {
                chatMessage =
                    convertToChatMessage(
                        document, model.included,
                        kusChatMessageAdapter,
                        kusMessageTemplateAdapter,
                        kusArticleAdapter,
                        jsonObject
                    )
            }
            document.type == KusModelType.SATISFACTION_RESPONSE -> {
                KusLog.kusLogDebug("Skipping conversion of satisfaction response json in ChatMessageJsonAdapter")
            }
            else -> {
                KusRemoteLog.logError(
                    KusChatMessageJsonAdapter::class.toString(),
                    "Expected Document type is: chat_message. " +
                            "Returned Document type is: ${document.type}"
                )
                KusLog.kusLogError(
                    "Error in conversion of KusChatMessage object. " +
                            "Expected Document type is: chat_message. " +
                            "Returned Document type is: ${document.type}"
                )
            }
        }

        return chatMessage
    }

    /**
     * Parses document.attributes with the message adapter, then sets id, rawJson and sender from
     * the document's envelope and relationships; a null from the adapter skips all of this and is
     * returned as is. attachmentIds is only assigned when the attachments relationship has data.
     * The template is the first included entry matching both the TEMPLATE type and the referenced
     * id, so none is set when included is null or has no match.
     */
    private fun convertToChatMessage(
        document: KusModel,
        included: List<KusModel>?,
        chatMessageAdapter: JsonAdapter<KusChatMessage>,
        templateAdapter: JsonAdapter<KusMessageTemplate>,
        articleAdapter: JsonAdapter<KusKbArticle>,
        jsonObject: String
    ): KusChatMessage? = chatMessageAdapter.fromJsonValue(document.attributes)?.also { chatMessage ->
        chatMessage.id = document.id
        chatMessage.rawJson = jsonObject
        chatMessage.sentById = document.relationships?.sentBy?.data?.id
        document.relationships?.attachments?.data?.let {
            chatMessage.attachmentIds = it.map { attachment -> attachment.id }
        }

        val templateId = document.relationships?.template?.data?.id
        if (templateId != null && included != null) {
            included.find { it.type == KusModelType.TEMPLATE && it.id == templateId }?.let {
                chatMessage.template = convertToTemplate(it, templateAdapter, articleAdapter, included)
            }
        }
    }

    /**
     * Parses the template attributes and sets the id. For a KusKbDeflectMessageTemplate, articles
     * become every KB_ARTICLE entry in included, not only those the template links to, each with
     * its id copied. mapNotNull leaves out entries whose attributes parse to null.
     */
    private fun convertToTemplate(
        document: KusModel,
        adapter: JsonAdapter<KusMessageTemplate>,
        articleAdapter: JsonAdapter<KusKbArticle>,
        included: List<KusModel>
    ): KusMessageTemplate? = adapter.fromJsonValue(document.attributes)?.also { template ->
        template.id = document.id
        if (template is KusKbDeflectMessageTemplate) {
            template.articles = included
                .filter { it.type == KusModelType.KB_ARTICLE }
                .mapNotNull { articleModel ->
                    articleAdapter.fromJsonValue(articleModel.attributes)?.apply {
                        id = articleModel.id
                    }
                }
        }
    }

    /**
     * Builds an attachment only from a document typed ATTACHMENT. A null model or any other type
     * is logged with the found type, printed as null when there is no document, and returns null
     * with no fallback parse. link comes from links.related and is empty when either is absent.
     */
    @FromJson
    fun fromJson(
        jsonReader: JsonReader,
        kusChatAttachmentAdapter: JsonAdapter<KusChatAttachment>,
        kusObjectBaseModelAdapter: JsonAdapter<KusObjectBaseModel>,
        jsonObjectAdapter: JsonAdapter<Any>
    ): KusChatAttachment? {
        val jsonObject = jsonObjectAdapter.toJson(jsonReader.peekJson().readJsonValue())
        val model: KusObjectBaseModel? = kusObjectBaseModelAdapter.fromJson(jsonReader)
        var chatAttachment: KusChatAttachment? = null
        val document: KusModel? = model?.data
        if (document != null && document.type == KusModelType.ATTACHMENT) {
            chatAttachment = kusChatAttachmentAdapter.fromJsonValue(document.attributes)
            chatAttachment?.let {
                it.id = document.id
                it.rawJson = jsonObject
                it.link = document.links?.related ?: ""
            }
        } else {
            KusRemoteLog.logError(
                KusChatMessageJsonAdapter::class.toString(),
                "Expected Document type is: attachment. " +
                        "Returned Document type is: ${document?.type}"
            )
            KusLog.kusLogError(
                "Error in conversion of KusChatAttachment object. " +
                        "Expected Document type is: attachment. " +
                        "Returned Document type is: ${document?.type}"
            )
        }

        return chatAttachment
    }
}
