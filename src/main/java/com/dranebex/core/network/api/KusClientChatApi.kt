/*
 * Declares the Retrofit endpoints for the customer side of chat: conversations, message pages,
 * text and assistant messages, attachments, read and delivered receipts, satisfaction forms,
 * identity and user lookups. Every method is a suspend function, so callers must run it from a
 * coroutine. Relative paths resolve against the base URL of the Retrofit instance that builds the
 * interface. Methods that return a model type throw on a non-success HTTP status.
 * uploadAttachmentOnS3 returns the raw Response instead, so its caller checks the status.
 */
package com.dranebex.core.network.api

import com.dranebex.core.models.KusIdentifiedCustomer
import com.dranebex.core.models.KusIdentityPostBody
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.chat.KusAssistant
import com.dranebex.core.models.chat.KusAssistantInitNetworkPostBody
import com.dranebex.core.models.chat.KusAssistantMessageNetworkPostBody
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusChatAttachmentNetworkPostBody
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageNetworkPostBody
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationCreateNetworkPostBody
import com.dranebex.core.models.chat.KusConversationDescribeNetworkPostBody
import com.dranebex.core.models.chat.KusConversationEndNetworkPostBody
import com.dranebex.core.models.chat.KusCurrentCustomer
import com.dranebex.core.models.chat.KusCustomerDescribeAttributes
import com.dranebex.core.models.chat.KusDeliveredNetworkPostBody
import com.dranebex.core.models.chat.KusMessagePage
import com.dranebex.core.models.chat.KusReadNetworkPostBody
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusSessionStats
import com.dranebex.core.models.chat.KusUser
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import retrofit2.http.Multipart

// Client API
internal interface KusClientChatApi {
    /**
     * The id fills the path segment, and Retrofit percent-encodes it.
     */
    @GET("/c/v2/chat/sessions/{conversationId}")
    suspend fun getConversationById(@Path("conversationId") conversationId: String): KusConversation

    @GET("/c/v2/chat/sessions")
    suspend fun getAllConversations(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): List<KusConversation>

    /**
     * Uses the same path as getAllConversations and adds active=true by default. Because page and
     * pageSize come after the defaulted parameter, Kotlin callers who skip active must pass them
     * by name.
     */
    @GET("/c/v2/chat/sessions")
    suspend fun getActiveConversations(
        @Query("active") active: Boolean = true,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
    ): List<KusConversation>

    @POST("/c/v2.1/chat/sessions")
    suspend fun createConversation(@Body body: KusConversationCreateNetworkPostBody): KusConversation

    /**
     * A PUT on the same path that getConversationById reads with a GET, so only the HTTP method
     * tells the two calls apart.
     */
    @PUT("/c/v2/chat/sessions/{conversationId}")
    suspend fun endConversation(
        @Path("conversationId") conversationId: String,
        @Body body: KusConversationEndNetworkPostBody
    ): KusConversation

    /**
     * Writes under /conversations, not /chat/sessions. Only a base model comes back, not the
     * updated conversation.
     */
    @PATCH("/c/v2/conversations/{conversationId}")
    suspend fun describeConversation(
        @Path("conversationId") conversationId: String,
        @Body body: KusConversationDescribeNetworkPostBody
    ): KusObjectBaseModel

    @PATCH("/c/v1/customers/current")
    suspend fun describeCustomer(@Body attributes: KusCustomerDescribeAttributes): KusObjectBaseModel

    /**
     * Pages backward from a timestamp, and a null before leaves the query out. encoded = false
     * makes Retrofit percent-encode characters such as ':' or '+' in the value.
     */
    @GET("/c/v2.1/chat/sessions/{conversationId}/messages")
    suspend fun getChatMessagesBeforeTimestamp(
        @Path("conversationId") conversationId: String,
        @Query(value = "before", encoded = false) beforeTimestamp: String?,
        @Query("count") count: Int
    ): KusMessagePage

    /**
     * Same path as getChatMessagesBeforeTimestamp, but it pages by page number instead of by
     * timestamp.
     */
    @GET("/c/v2.1/chat/sessions/{conversationId}/messages")
    suspend fun getHistoricChatMessages(
        @Path("conversationId") conversationId: String,
        @Query("page") page: Int,
        @Query("count") count: Int
    ): KusMessagePage

    @POST("/c/v2/chat/attachments")
    suspend fun postChatAttachment(@Body attachmentPost: KusChatAttachmentNetworkPostBody): KusChatAttachment

    @Multipart
    @POST
    suspend fun uploadAttachmentOnS3(
        @Url url: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part
    ): Response<Unit>

    @GET("/c/v2/chat/messages/{messageId}/attachments/{attachmentId}?redirect=false")
    suspend fun getAttachmentDetails(
        @Path("messageId") messageId: String,
        @Path("attachmentId") attachmentId: String
    ): KusChatAttachment

    @POST("/c/v2/chat/messages")
    suspend fun postChatMessage(@Body chatMessage: KusChatMessageNetworkPostBody): KusChatMessage

    /**
     * Sends the same PATCH on the same path as markAsDelivered, and only the default body differs.
     * messageIds fills one path segment as given, and the call returns nothing.
     */
    @PATCH("/c/v1/chat/sessions/{conversationId}/messages/{messageIds}")
    suspend fun markAsRead(
        @Path("conversationId") conversationId: String,
        @Path("messageIds") messageIds: String,
        @Body attributes: KusReadNetworkPostBody = KusReadNetworkPostBody()
    )

    @PATCH("/c/v1/chat/sessions/{conversationId}/messages/{messageIds}")
    suspend fun markAsDelivered(
        @Path("conversationId") conversationId: String,
        @Path("messageIds") messageIds: String,
        @Body attributes: KusDeliveredNetworkPostBody = KusDeliveredNetworkPostBody()
    )

    @GET("/c/v1/chat/customers/current")
    suspend fun getCurrentCustomer(): KusCurrentCustomer

    @GET("/c/v1/chat/session-stats")
    suspend fun getSessionStats(): KusSessionStats

    /**
     * Sent as a POST with no body parameter. The conversation id is the only input.
     */
    @POST("/c/v1/chat/sessions/{conversationId}/satisfaction")
    suspend fun getSatisfactionForm(@Path("conversationId") conversationId: String): KusSatisfaction

    /**
     * The fixed include=satisfaction query is always sent. The id is the satisfaction response id,
     * not the conversation id.
     */
    @PUT("/c/v3/chat/satisfaction-responses/{conversationSatisfactionId}?include=satisfaction")
    suspend fun submitSatisfactionForm(
        @Path("conversationSatisfactionId") conversationSatisfactionId: String,
        @Body body: KusSatisfactionNetworkPostBody
    ): KusSatisfaction

    @POST("/c/v1/identity")
    suspend fun identity(@Body body: KusIdentityPostBody): KusIdentifiedCustomer

    @POST("/c/v1/chat/assistant/init")
    suspend fun getAssistant(
        @Body assistantInit: KusAssistantInitNetworkPostBody
    ): KusAssistant

    @GET("/c/v1/users/{userId}")
    suspend fun getUser(@Path("userId") userId: String): KusUser

    /**
     * Uses its own path and body but returns the same KusChatMessage type as postChatMessage.
     */
    @POST("/c/v2/chat/assistant/messages")
    suspend fun postAssistantMessage(@Body assistantMessagePost: KusAssistantMessageNetworkPostBody): KusChatMessage
}
