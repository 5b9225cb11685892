/*
 * Chat message repository: it loads messages from a conversation's pubnub history or from the
 * server's REST endpoints, posts messages, uploads attachments, marks messages delivered and sends
 * typing status. Most public methods switch to ioDispatcher, resolve the conversation through
 * conversationRepository to find a channel name, and turn any thrown exception into
 * KusResult.Error instead of letting it escape. Every fetched list passes through
 * sortAndReturnMessages, which runs transformMessage on each message to fill in its sender and
 * attachments. Attachments created by uploadAttachments are kept in localAttachmentDetails so
 * fetchAttachmentDetails can resolve them without a network call, until clear empties that set.
 */
package com.dranebex.core.repository.chat

import com.dranebex.core.exception.KusApplicationException
import com.dranebex.core.exception.KusConversationClosedException
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChannelType
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatAttachmentMeta
import com.dranebex.core.models.chat.KusChatAttachmentNetworkPostBody
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusChatMessageNetworkPostBody
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.network.services.KusPubnubApi
import com.dranebex.core.utils.log.KusLog
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import com.google.gson.internal.bind.util.ISO8601Utils

/**
 * localAttachmentDetails defaults to a concurrent key set because uploadAttachments adds to it and
 * fetchAttachmentDetails searches it from coroutines running on IO threads. ioDispatcher can be
 * injected, and every suspend method here runs its work inside it.
 */
internal class KusChatMessageRepositoryImpl(
    private val moshi: Moshi,
    private val service: KusClientChatApi,
    private val pubnubService: KusPubnubApi,
    private val conversationRepository: KusConversationRepository,
    private val userRepository: KusUserRepository,
    private var localAttachmentDetails: MutableSet<KusChatAttachment> = ConcurrentHashMap.newKeySet(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : KusChatMessageRepository {

    /**
     * fetches the list of chat messages for the conversation Id passed from its pubnub channel
     *
     * @param conversationId the conversation id of the conversation
     * @param timestamp the timetoken from which you want to fetch the messages till present
     */
    override suspend fun fetchChatMessages(
        conversationId: String,
        limit: Int,
        page: Int,
        timestamp: Long?
    ): KusResult<List<Any>> {
        return withContext(ioDispatcher) {
            try {
                KusLog.kusLogDebug("Fetching Chat Messages for conversation id $conversationId")
                // Any non-Success result from the conversation lookup takes the "not found" branch
                // below, whatever the real cause was.
                val conversationResult = conversationRepository.getConversation(conversationId)

                if (conversationResult is KusResult.Success) {
                    // Takes the first channel whose type is CONVERSATION. If the channel list is
                    // null or has no match, the return exits withContext early with an Error, so
                    // pubnub is never queried.
                    val channelName = conversationResult.data.channelInfo.data.channels?.find {
                        it.type == KusChannelType.CONVERSATION.value
                    }?.name ?: return@withContext KusResult.Error(
                        KusApplicationException("Error while fetching chat messages. Channel name not found in pubnub")
                    )

                    val result = pubnubService.getChatHistory(channelName, timestamp)
                    if (result is KusResult.Success) {
                        // On success the raw history is enriched and ordered. A failed pubnub
                        // result is handed back unchanged, so the caller sees pubnub's own error.
                        sortAndReturnMessages(result.data, conversationId)
                    } else {
                        result
                    }
                } else {
                    KusLog.kusLogError("Error while fetching chat messages. Conversation with id $conversationId not found")
                    KusResult.Error(KusApplicationException("Error while fetching chat messages. Conversation with id $conversationId not found"))
                }
            } catch (e: Exception) {
                // The catch also covers exceptions from the conversation lookup and from the
                // pubnub call, so this method returns a KusResult and does not throw.
                KusLog.kusLogError("Error while fetching chat messages", e)
                KusResult.Error(e)
            }
        }
    }

    /**
     * Fetches the list of chat messages for the conversation Id, of given page size
     * just before the passed [timestamp]
     */
    override suspend fun fetchChatMessagesBeforeTimestamp(
        conversationId: String,
        timestamp: Long?,
        pageSize: Int
    ): KusResult<List<Any>> {
        return withContext(ioDispatcher) {
            try {
                val conversationResult = conversationRepository.getConversation(conversationId)
                if (conversationResult is KusResult.Success) {
                    // The epoch-millisecond timestamp is formatted as a UTC ISO 8601 string that
                    // includes milliseconds, so 0 becomes "1970-01-01T00:00:00.000Z". A null
                    // timestamp is sent as a null beforeTimestamp.
                    val timestampString = timestamp?.let {
                        ISO8601Utils.format(Date(it), true)
                    }
                    val result = service.getChatMessagesBeforeTimestamp(
                        conversationId = conversationId,
                        beforeTimestamp = timestampString,
                        count = pageSize
                    )
                    // If the response has no data, the !! throws and the catch below turns it into
                    // an Error. Null entries inside the list are dropped before sorting.
                    sortAndReturnMessages(result.data!!.filterNotNull(), conversationId)
                } else {
                    KusLog.kusLogError("Error while fetching chat messages. Conversation with id $conversationId not found")
                    KusResult.Error(KusApplicationException("Error while fetching chat messages. Conversation with id $conversationId not found"))
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while fetching chat messages", e)
                KusResult.Error(e)
            }
        }
    }

    /**
     * fetches the list of chat messages from dranebex servers for the conversation Id passed
     *
     * @param conversationId the conversation id of the conversation
     * @param page the page number that you want to fetch
     * @param pageSize the number of message that you want to fetch in one page
     */
    override suspend fun fetchHistoricChatMessages(
        conversationId: String,
        page: Int,
        pageSize: Int,
    ): KusResult<List<Any>> {
        return withContext(ioDispatcher) {
            try {
                val conversationResult = conversationRepository.getConversation(conversationId)

                if (conversationResult is KusResult.Success) {
                    val result =
                        service.getHistoricChatMessages(conversationId, page, pageSize)
                    // Same handling as the timestamp variant: missing data ends in the catch as an
                    // Error, and null entries are filtered out before transformation.
                    sortAndReturnMessages(result.data!!.filterNotNull(), conversationId)
                } else {
                    KusLog.kusLogError("Error while fetching chat messages. Conversation with id $conversationId not found")
                    KusResult.Error(KusApplicationException("Error while fetching chat messages. Conversation with id $conversationId not found"))
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while fetching chat messages", e)
                KusResult.Error(e)
            }
        }
    }

    /**
     * sends a message having [message] or an [attachments] list, to a conversation which is identified
     * by its [conversationId]. [data] is an optional parameter used to pass [KusKbLastDeflectionData]
     */
    override suspend fun sendMessageWithAttachment(
        message: String?,
        payload: String?,
        data: KusKbLastDeflectionData?,
        attachments: List<KusChatAttachment>?,
        conversationId: String
    ): KusResult<KusChatMessage> {
        return withContext(ioDispatcher) {
            try {
                // A request needs a non-blank message or at least one attachment. A blank text
                // with one attachment still passes, and the blank body is posted as is. The
                // exception thrown here is not an HttpException, so the generic catch returns it
                // as an Error.
                if (message.isNullOrBlank() && attachments.isNullOrEmpty()) {
                    throw KusApplicationException("Error sending chat message. Message and Attachment are both null")
                }
                // Only attachment ids go to the server. The attachment objects themselves are
                // resolved again later by transformMessage.
                val attachmentIds = attachments?.map { it.id }

                val chatMessage =
                    postMessage(message, payload, data, attachmentIds, conversationId)

                // The posted message is enriched before it is returned. If enrichment fails,
                // transformMessage's own Error is the result.
                transformMessage(conversationId, chatMessage)
            } catch (httpException: HttpException) {
                // This catch sits before the generic Exception catch so HTTP errors reach it.
                // Status 423 is mapped to KusConversationClosedException so callers can tell a
                // closed conversation apart from other failures.
                if (httpException.code() == 423) {
                    KusLog.kusLogError(
                        "Error while posting message, conversation is already closed",
                        httpException
                    )
                    KusResult.Error(KusConversationClosedException("Error while posting message, conversation is already closed"))
                } else {
                    KusLog.kusLogError("Error while sending message", httpException)
                    KusResult.Error(httpException)
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while sending message", e)
                KusResult.Error(e)
            }
        }
    }

    /**
     * uploads the list of [KusUploadAttachment] passed in the [attachments] parameter. The list of [KusChatAttachment]
     * uploaded is returned in the result, in the order of the [KusUploadAttachment] list
     */
    override suspend fun uploadAttachments(attachments: List<KusUploadAttachment>?): KusResult<List<KusChatAttachment>> {
        return withContext(ioDispatcher) {
            try {
                val chatAttachments: MutableList<KusChatAttachment> = mutableListOf()
                // A null attachment list is treated as empty and yields Success with an empty
                // list. Uploads run one after another, so the result keeps the input order.
                for (attachment in attachments.orEmpty()) {

                    val networkPostBody = KusChatAttachmentNetworkPostBody(
                        name = attachment.name,
                        contentLength = attachment.contentLength,
                        contentType = attachment.contentType
                    )
                    // The server first creates the attachment record. Its rawJson carries the
                    // upload metadata parsed below.
                    val chatAttachment = service.postChatAttachment(networkPostBody)
                    // The link is overwritten with the local file URI, so the cached copy points
                    // at the file on the device.
                    chatAttachment.link = attachment.localFileUri

                    // The attachment is cached before the file upload runs, so it stays in
                    // localAttachmentDetails even if the upload below throws.
                    this@KusChatMessageRepositoryImpl.localAttachmentDetails.add(chatAttachment)

                    val chatAttachmentMeta = moshi.adapter(KusChatAttachmentMeta::class.java)

                    // When the metadata parses, the file bytes go to the upload URL it names. If
                    // parsing returns null, the upload is skipped and the attachment is still
                    // added to the result.
                    chatAttachmentMeta.fromJson(chatAttachment.rawJson ?: "")
                        ?.let { uploadAttachmentOnS3(attachment, it) }

                    chatAttachments.add(chatAttachment)
                }
                // Any exception in the loop discards the attachments collected so far and returns
                // a single Error.
                KusResult.Success(chatAttachments)
            } catch (e: Exception) {
                KusLog.kusLogError("Error while uploading attachments", e)
                KusResult.Error(e)
            }
        }
    }

    /**
     * fills in a message with its sender [KusUser], its attachments [KusChatAttachment]
     * and the id of its conversation
     */
    override suspend fun transformMessage(
        conversationId: String,
        message: KusChatMessage
    ): KusResult<KusChatMessage> {
        return withContext(ioDispatcher) {
            try {
                // Sender, attachments and conversation id are written onto the same message
                // instance passed in, which is then returned inside Success.
                message.sentByUser = getSentByUser(message)
                // Null attachmentIds leave attachments null. Ids whose lookup yields null are
                // dropped, so the list can be shorter than the ids.
                message.attachments =
                    message.attachmentIds?.mapNotNull { fetchAttachmentDetails(message.id, it) }
                message.conversationId = conversationId
                KusResult.Success(message)
            } catch (e: java.lang.Exception) {
                KusLog.kusLogError(
                    "Error while fetching other details for chat message",
                    e
                )
                KusResult.Error(e)
            }
        }
    }

    /**
     * marks the messages of the conversation as delivered on the server and on pubnub
     * @param conversationId the id of the conversation
     * @param messages the list of messages that you need to mark as delivered
     */
    override suspend fun markAsDelivered(
        conversationId: String,
        messages: List<KusChatMessage>
    ): KusResult<Boolean> {
        return withContext(ioDispatcher) {
            try {
                val conversationResult = conversationRepository.getConversation(conversationId)
                if (conversationResult is KusResult.Success) {
                    // Delivery marks use the CONVERSATION channel, the same one used for fetching
                    // history.
                    val channelName = conversationResult.data.channelInfo.data.channels?.find {
                        it.type == KusChannelType.CONVERSATION.value
                    }?.name ?: return@withContext KusResult.Error(
                        KusApplicationException("Error while marking message as delivered. Channel name not found in pubnub")
                    )
                    val messageIds = messages.map { message -> message.id }
                    // All ids go in one server call as a comma-separated string, for example ids a
                    // and b become "a,b". This call comes before the pubnub marks, so if it
                    // throws, no pubnub marks are sent.
                    service.markAsDelivered(conversationId, messageIds.joinToString(separator = ","))
                    messages.forEach {
                        // Messages without a pubnub timetoken are marked only on the server.
                        it.pubnubTimetoken?.let { timetoken ->
                            pubnubService.markAsDelivered(
                                timetoken,
                                channelName
                            )
                        }
                    }
                    KusResult.Success(true)
                } else {
                    KusLog.kusLogError("Error while marking message as delivered. Conversation with id $conversationId does not exist")
                    KusResult.Error(
                        KusApplicationException("Error while marking message as delivered. Conversation with id $conversationId does not exist")
                    )
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while marking message as delivered", e)
                // Only the exception's localized message is carried into the new
                // KusApplicationException.
                KusResult.Error(KusApplicationException("Error while marking message as delivered ${e.localizedMessage}"))
            }
        }
    }

    /**
     * marks the messages without a delivery action on all pubnub channels as delivered, ten at a time
     */
    override suspend fun markNewAgentMessagesDelivered() {
        withContext(ioDispatcher) {
            try {
                // If the channel list cannot be fetched, nothing is marked and nothing is reported
                // to the caller.
                val result = pubnubService.fetchAllChannelList()
                if (result is KusResult.Success) {
                    result.data.forEach { channel ->
                        val channelHistory =
                            pubnubService.fetchMessagesWithoutDeliveryAction(channel)
                        // The first value of the pair is passed as the conversation id and the
                        // second holds the messages to mark. A null history skips that channel.
                        channelHistory?.let {
                            val channelMessages =
                                it.second.toList()
                            // Messages are sent in batches of ten, so 23 messages make three
                            // markAsDelivered calls of 10, 10 and 3. Each call repeats the
                            // conversation lookup, and its result is ignored here. An exception
                            // while fetching one channel's history stops the remaining channels.
                            channelMessages.chunked(10).forEach { messages ->
                                markAsDelivered(it.first, messages)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while marking message as delivered on init", e)
            }
        }
    }

    /**
     * sends a typing status update to the channel matching the [conversationId] to the list of subscribed clients
     *
     * @param conversationId the id of the conversation to which the status will be updated
     * @param status the typing status
     */
    override suspend fun sendTypingStatus(
        conversationId: String,
        status: KusTypingStatus
    ): KusResult<Boolean> {
        return withContext(ioDispatcher) {
            try {
                val conversationResult = conversationRepository.getConversation(conversationId)
                if (conversationResult is KusResult.Success) {
                    // Typing status uses the SHARED_CONVERSATION channel, not the CONVERSATION
                    // channel used for history and delivery marks.
                    val channelName = conversationResult.data.channelInfo.data.channels?.find {
                        it.type == KusChannelType.SHARED_CONVERSATION.value
                    }?.name ?: return@withContext KusResult.Error(
                        KusApplicationException("Error while sending typing status. Channel name not found in pubnub")
                    )
                    // The pubnub service's result is returned directly as this method's result.
                    pubnubService.sendTypingStatus(status, channelName)
                } else {
                    KusLog.kusLogError("Error while sending typing status. Conversation with id $conversationId does not exist")
                    KusResult.Error(
                        KusApplicationException("Error while sending typing status. Conversation with id $conversationId does not exist")
                    )
                }
            } catch (e: Exception) {
                KusLog.kusLogError("Error while sending typing status", e)
                KusResult.Error(KusApplicationException("Error while sending typing status ${e.localizedMessage}"))
            }
        }
    }

    /**
     * After clearing, attachment lookups in transformMessage go to the server again.
     */
    override fun clear() {
        localAttachmentDetails.clear()
    }

    private suspend fun sortAndReturnMessages(
        messages: List<Any>,
        conversationId: String
    ): KusResult.Success<List<Any>> {
        // Only KusChatMessage items are kept here, and any message whose transformation fails is
        // dropped. The rest are sorted by createdAt in ascending order.
        val chatMessageList = messages.mapNotNull { message ->
            if (message is KusChatMessage) {
                transformMessage(conversationId, message).dataOrNull
            } else null
        }.sortedBy { it.createdAt }.toMutableList<Any>()

        // the last satisfaction entry, if any, goes after the sorted messages
        messages.lastOrNull { it is KusSatisfaction }?.let {
            // Only the last satisfaction survives. For [m2, s1, m1, s2], where m1 was created
            // before m2, the result is [m1, m2, s2].
            chatMessageList.add(it)
        }

        // The result is always Success. Failures on single messages show only as missing entries.
        return KusResult.Success(chatMessageList)
    }

    private suspend fun getSentByUser(chatMessage: KusChatMessage): KusUser? {
        return withContext(ioDispatcher) {
            // Only agent messages get a sender. Non-agent messages, agent messages without
            // sentById, and failed user lookups all give null.
            if (chatMessage.direction == KusChatMessageDirection.AGENT) {
                chatMessage.sentById?.let { sentById ->
                    this@KusChatMessageRepositoryImpl.userRepository.getUser(
                        sentById
                    ).dataOrNull
                }
            } else {
                null
            }
        }
    }

    private suspend fun fetchAttachmentDetails(
        messageId: String,
        attachmentId: String
    ): KusChatAttachment? {
        return withContext(ioDispatcher) {
            try {
                // Cached attachments from uploadAttachments are checked first, and the server is
                // asked only when the id is not cached.
                val attachment = localAttachmentDetails.find { it.id == attachmentId }
                attachment ?: this@KusChatMessageRepositoryImpl.service.getAttachmentDetails(
                    messageId,
                    attachmentId
                )
            } catch (e: Exception) {
                // Failures are logged and turned into null, so transformMessage drops that
                // attachment instead of failing the whole message.
                KusLog.kusLogError("Error while fetching chat attachment details", e)
                null
            }
        }
    }

    private suspend fun postMessage(
        message: String?,
        payload: String?,
        data: KusKbLastDeflectionData? = null,
        attachmentIds: List<String>?,
        conversationId: String
    ): KusChatMessage {
        return withContext(ioDispatcher) {
            // The conversation id is sent as the session field of the post body.
            val networkPostBody = KusChatMessageNetworkPostBody(
                session = conversationId,
                body = message,
                payload = payload,
                lastDeflection = data,
                attachments = attachmentIds
            )
            service.postChatMessage(networkPostBody)
        }
    }

    private suspend fun uploadAttachmentOnS3(
        attachment: KusUploadAttachment,
        chatAttachmentMeta: KusChatAttachmentMeta
    ) {
        withContext(ioDispatcher) {
            // Each form field from the upload metadata becomes its own text/plain part.
            val form = chatAttachmentMeta.meta.upload.fields

            val formBody = form.mapValues {
                it.value.toRequestBody("text/plain".toMediaType())
            }.toMap()

            // The file's media type comes from the form's Content-Type field. If that field is
            // missing, the !! throws and the exception travels up to uploadAttachments' catch.
            val fileBody = attachment.fileBytes.toRequestBody(
                form["Content-Type"]!!.toMediaType()
            )

            val body =
                MultipartBody.Part.createFormData("file", attachment.name, fileBody)

            this@KusChatMessageRepositoryImpl.service.uploadAttachmentOnS3(
                url = chatAttachmentMeta.meta.upload.url,
                parts = formBody,
                file = body,
            )
        }
    }
}
