/*
 * Builds the SDK's networking, repositories and providers lazily and hands them out per
 * application context. All of them sit in one Graph, built on the first request and kept while the
 * same application context and base URL are in use. A request with another context or base URL
 * replaces the Graph and clears the old pubnubService. One Moshi instance is shared by every
 * Retrofit client and by the repositories that parse JSON themselves.
 */
package com.dranebex.core

import android.content.Context
import com.dranebex.core.adapters.moshi.KusChatSettingJsonAdapter
import com.dranebex.core.adapters.moshi.KusDateJsonAdapter
import com.dranebex.core.adapters.moshi.KusIdentityJsonAdapter
import com.dranebex.core.adapters.moshi.KusOptionalDateJsonAdapter
import com.dranebex.core.adapters.moshi.KusPubnubAuthJsonAdapter
import com.dranebex.core.adapters.moshi.KusScheduleJsonAdapter
import com.dranebex.core.adapters.moshi.KusSettingsVersionJsonAdapter
import com.dranebex.core.adapters.moshi.KusTrackingTokenJsonAdapter
import com.dranebex.core.adapters.moshi.KusUserJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusAssistantJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusChatMessageJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusChatSatisfactionFormJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusChatSatisfactionJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusConversationJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusConvoPreviewJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusCurrentCustomerJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusMessagePageJsonAdapter
import com.dranebex.core.adapters.moshi.chat.KusSessionStatsJsonAdapter
import com.dranebex.core.adapters.moshi.kb.KusKbArticleJsonAdapter
import com.dranebex.core.adapters.moshi.kb.KusKbCategoryJsonAdapter
import com.dranebex.core.adapters.moshi.kb.KusKnowledgeBaseJsonAdapter
import com.dranebex.core.listeners.KusListenerManagerImpl
import com.dranebex.core.models.chat.KusCsatQuestionTemplate
import com.dranebex.core.models.chat.KusCsatQuestionTemplateType
import com.dranebex.core.models.chat.KusCsatRadioTemplate
import com.dranebex.core.models.chat.KusCsatTextTemplate
import com.dranebex.core.models.chat.KusKbDeflectMessageTemplate
import com.dranebex.core.models.chat.KusListMessageTemplate
import com.dranebex.core.models.chat.KusMLLMessageTemplate
import com.dranebex.core.models.chat.KusMessageTemplate
import com.dranebex.core.models.chat.KusMessageTemplateType
import com.dranebex.core.models.chat.KusQuickReplyMessageTemplate
import com.dranebex.core.models.chat.KusTextMessageTemplate
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.network.api.KusPublicChatApi
import com.dranebex.core.network.api.KusPublicKbApi
import com.dranebex.core.network.api.KusPubnubDranebexApi
import com.dranebex.core.network.interceptors.KusHeadersInterceptor
import com.dranebex.core.network.interceptors.KusTrackingTokenInterceptor
import com.dranebex.core.network.services.KusPubnubListener
import com.dranebex.core.network.services.KusPubnubService
import com.dranebex.core.network.services.KusTTNetworkManager
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.providers.KusChatProviderImpl
import com.dranebex.core.providers.KusKbProvider
import com.dranebex.core.providers.KusKbProviderImpl
import com.dranebex.core.providers.KusPushRegistrationProvider
import com.dranebex.core.providers.KusPushRegistrationProviderImpl
import com.dranebex.core.repository.KusChatSettingRepositoryImpl
import com.dranebex.core.repository.KusTrackingTokenRepository
import com.dranebex.core.repository.KusTrackingTokenRepositoryImpl
import com.dranebex.core.repository.chat.KusAssistantRepositoryImpl
import com.dranebex.core.repository.chat.KusChatMessageRepository
import com.dranebex.core.repository.chat.KusChatMessageRepositoryImpl
import com.dranebex.core.repository.chat.KusConversationRepositoryImpl
import com.dranebex.core.repository.chat.KusUserRepositoryImpl
import com.dranebex.core.utils.helpers.KusSharedPreferencesImpl
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.create

/**
 * Builds and holds the SDK's shared objects.
 */
internal object KusServiceLocator {

    /**
     * The document adapters unwrap the server's documents; the generated adapters next to the
     * models read their attributes. Models without one are read by reflection, which comes last.
     */
    val moshi: Moshi by lazy {
        // Moshi tries adapters in the order added, so these come before the polymorphic factories
        // and the reflective KotlinJsonAdapterFactory. The polymorphic factories choose a subclass
        // from the "templateType" or "type" label; without a default set, an unknown label fails
        // to parse.
        Moshi.Builder()
            .add(KusChatSettingJsonAdapter())
            .add(KusDateJsonAdapter())
            .add(KusOptionalDateJsonAdapter())
            .add(KusIdentityJsonAdapter())
            .add(KusPubnubAuthJsonAdapter())
            .add(KusScheduleJsonAdapter())
            .add(KusSettingsVersionJsonAdapter())
            .add(KusTrackingTokenJsonAdapter())
            .add(KusUserJsonAdapter())
            .add(KusAssistantJsonAdapter())
            .add(KusChatMessageJsonAdapter())
            .add(KusChatSatisfactionFormJsonAdapter())
            .add(KusChatSatisfactionJsonAdapter())
            .add(KusConversationJsonAdapter())
            .add(KusConvoPreviewJsonAdapter())
            .add(KusCurrentCustomerJsonAdapter())
            .add(KusMessagePageJsonAdapter())
            .add(KusSessionStatsJsonAdapter())
            .add(KusKbArticleJsonAdapter())
            .add(KusKbCategoryJsonAdapter())
            .add(KusKnowledgeBaseJsonAdapter())
            .add(
                PolymorphicJsonAdapterFactory.of(KusMessageTemplate::class.java, "templateType")
                    .withSubtype(KusTextMessageTemplate::class.java, KusMessageTemplateType.TEXT.value)
                    .withSubtype(KusListMessageTemplate::class.java, KusMessageTemplateType.LIST.value)
                    .withSubtype(KusQuickReplyMessageTemplate::class.java, KusMessageTemplateType.QUICK_REPLY.value)
                    .withSubtype(KusMLLMessageTemplate::class.java, KusMessageTemplateType.MLL.value)
                    .withSubtype(KusKbDeflectMessageTemplate::class.java, KusMessageTemplateType.DEFLECTION.value)
            )
            .add(
                PolymorphicJsonAdapterFactory.of(KusCsatQuestionTemplate::class.java, "type")
                    .withSubtype(KusCsatRadioTemplate::class.java, KusCsatQuestionTemplateType.RADIO.value)
                    .withSubtype(KusCsatTextTemplate::class.java, KusCsatQuestionTemplateType.TEXT.value)
            )
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    /**
     * Volatile so the lock-free read in graph() sees a fully built Graph published by another
     * thread.
     */
    @Volatile
    private var graph: Graph? = null

    /**
     * The objects of the application and org that DranebexCore was last initialised with: another
     * init (another org) gets new ones, and the realtime clients of the old ones stop.
     */
    private fun graph(context: Context): Graph = graph?.takeIf { it.isFor(context) } ?: synchronized(this) {
        // Checking again inside the lock means two threads racing on a change build only one
        // Graph. The Graph always keeps the application context, never an activity.
        graph?.takeIf { it.isFor(context) } ?: Graph(context.applicationContext).also {
            // The old Graph's realtime clients are cleared before the new one takes over, so
            // events for the previous org stop.
            graph?.pubnubService?.clear()
            // Assigned last, after the old graph has been cleared.
            graph = it
        }
    }

    /**
     * Each getter goes through graph(), so a change of context or base URL rebuilds everything
     * before any object is returned.
     */
    fun getChatProvider(context: Context): KusChatProvider = graph(context).chatProvider

    fun getKBProvider(context: Context): KusKbProvider = graph(context).kbProvider

    fun getPushRegistrationProvider(context: Context): KusPushRegistrationProvider =
        graph(context).pushRegistrationProvider

    fun provideTrackingTokenRepository(context: Context): KusTrackingTokenRepository =
        graph(context).trackingTokenRepository

    fun provideChatMessageRepository(context: Context): KusChatMessageRepository =
        graph(context).chatMessageRepository

    /**
     * The listener is built on first access, see pubnubListener in Graph.
     */
    fun providePubNubListener(context: Context): KusPubnubListener = graph(context).pubnubListener

    /**
     * One instance of each. The tracking-token client carries no token interceptor: the
     * interceptor uses it to get a token.
     */
    private class Graph(private val context: Context) {
        /**
         * Captured once; isFor compares it with the current DranebexCore.baseUrl(), so changing
         * the base URL makes the next request build a new Graph.
         */
        private val baseUrl = DranebexCore.baseUrl()

        /**
         * Compares the application context by identity, not by equals.
         */
        fun isFor(context: Context) = context.applicationContext === this.context && baseUrl == DranebexCore.baseUrl()

        /**
         * The locale is read once, when the Graph is built; every client built from this builder
         * sends the same headers.
         */
        private val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(KusHeadersInterceptor(DranebexCore.dranebexOptions?.locale))
        /**
         * Retrofit requires a base URL that ends in "/", hence the appended slash.
         */
        private val ttNetworkManager = KusTTNetworkManager(httpClientBuilder, moshi, "$baseUrl/")
        private val sharedPreferences = KusSharedPreferencesImpl(context)
        /**
         * The service is passed as a lambda, so ttNetworkManager.ttService is only reached when
         * the repository asks for it. Properties initialise in declaration order, so this must
         * come before clientRetrofit, which uses it.
         */
        val trackingTokenRepository: KusTrackingTokenRepository =
            KusTrackingTokenRepositoryImpl(sharedPreferences) { ttNetworkManager.ttService }
        /**
         * build().newBuilder() copies the client, so the token interceptor goes only on this
         * client. httpClientBuilder stays without it for ttNetworkManager and the KB client.
         */
        private val clientRetrofit = Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(
                httpClientBuilder.build().newBuilder()
                    .addInterceptor(KusTrackingTokenInterceptor(moshi, baseUrl, trackingTokenRepository))
                    .build()
            )
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        /**
         * A single API instance is shared by the user, assistant, conversation and message
         * repositories.
         */
        private val clientChatApi: KusClientChatApi = clientRetrofit.create()
        private val chatSettingRepository = KusChatSettingRepositoryImpl(clientRetrofit.create<KusPublicChatApi>())
        private val userRepository = KusUserRepositoryImpl(clientChatApi, trackingTokenRepository)
        private val assistantRepository = KusAssistantRepositoryImpl(clientChatApi)
        /**
         * Exposed so graph() can clear it when the Graph is replaced and so the push provider can
         * use it.
         */
        val pubnubService = KusPubnubService(
            context, clientRetrofit.create<KusPubnubDranebexApi>(), sharedPreferences,
            trackingTokenRepository, chatSettingRepository
        )
        private val conversationRepository = KusConversationRepositoryImpl(clientChatApi, pubnubService, userRepository)
        /**
         * Gets the same conversation and user repositories as the provider and the listener, so
         * all three see the same state.
         */
        val chatMessageRepository: KusChatMessageRepository =
            KusChatMessageRepositoryImpl(moshi, clientChatApi, pubnubService, conversationRepository, userRepository)
        /**
         * The provider and the realtime listener get this same instance, so listeners added
         * through the chat provider receive the realtime events.
         */
        private val listenerManager = KusListenerManagerImpl()
        /**
         * Built on first access through providePubNubListener; until then no listener object
         * exists for this Graph.
         */
        val pubnubListener: KusPubnubListener by lazy {
            KusPubnubListener(
                chatMessageRepository, conversationRepository, userRepository,
                trackingTokenRepository, pubnubService, listenerManager
            )
        }
        val chatProvider: KusChatProvider = KusChatProviderImpl(
            chatSettingRepository, conversationRepository, chatMessageRepository, userRepository,
            assistantRepository, trackingTokenRepository, pubnubService, listenerManager
        )
        /**
         * The KB API uses kbBaseUrl(), read at build time, and a client without the tracking-token
         * interceptor.
         */
        val kbProvider: KusKbProvider = KusKbProviderImpl(
            Retrofit.Builder()
                .baseUrl("${DranebexCore.kbBaseUrl()}/")
                .client(httpClientBuilder.build())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(),
            chatSettingRepository
        )
        val pushRegistrationProvider: KusPushRegistrationProvider = KusPushRegistrationProviderImpl(pubnubService)
    }
}
