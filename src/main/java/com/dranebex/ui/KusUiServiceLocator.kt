/*
 * Hands the screens one set of repositories tied to the current chat provider and builds a new set
 * whenever DranebexCore returns a different provider. The conversation, message and knowledge base
 * repositories are built together. The message repository is given the same conversation
 * repository that the listener uses.
 */
package com.dranebex.ui

import android.content.Context
import com.dranebex.core.DranebexCore
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.listeners.KusChatListenerImpl
import com.dranebex.ui.repository.KusUiChatMessageRepository
import com.dranebex.ui.repository.KusUiChatMessageRepositoryImpl
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.repository.KusUiConversationRepositoryImpl
import com.dranebex.ui.repository.KusUiKbRepository
import com.dranebex.ui.repository.KusUiKbRepositoryImpl
import com.dranebex.ui.utils.KusNetworkMonitor

/**
 * The screens' shared objects: one repository of each kind, so the listener, the screens and
 * Dranebex.logOut work on the same data.
 */
internal object KusUiServiceLocator {
    private class Repositories(val chatProvider: KusChatProvider) {
        val conversationRepository = KusUiConversationRepositoryImpl(chatProvider)
        /**
         * Built after conversationRepository so that both share it.
         */
        val chatMessageRepository = KusUiChatMessageRepositoryImpl(chatProvider, conversationRepository)
        val kbRepository = KusUiKbRepositoryImpl()
    }

    /**
     * Volatile, so the fast path outside the lock sees a set published by another thread.
     */
    @Volatile
    private var repositories: Repositories? = null

    /**
     * The repositories of the current chat provider (a new init gives a new provider).
     */
    private fun repositories(): Repositories = chatProvider().let { provider ->
        repositories?.takeIf { it.chatProvider === provider }
            ?: synchronized(this) {
                // Checked again under the lock, so two threads that miss at the same time still
                // build only one set. The provider is compared by reference.
                repositories?.takeIf { it.chatProvider === provider } ?: Repositories(provider).also { repositories = it }
            }
    }

    /**
     * Asks DranebexCore on every call, so the locator always follows the latest provider.
     */
    fun chatProvider(): KusChatProvider = DranebexCore.instance.kusChatProvider()

    fun provideConversationRepository(): KusUiConversationRepository = repositories().conversationRepository

    fun provideChatMessageRepository(): KusUiChatMessageRepository = repositories().chatMessageRepository

    fun provideKbRepository(): KusUiKbRepository = repositories().kbRepository

    /**
     * A new monitor on every call. It is given the application context, so it keeps no Activity.
     */
    fun provideNetworkLiveData(context: Context): KusNetworkMonitor = KusNetworkMonitor(context.applicationContext)

    fun provideChatListener(context: Context): KusChatListener =
        repositories().let {
            // A new listener on each call, but over the shared repositories.
            KusChatListenerImpl(it.conversationRepository, it.chatMessageRepository, it.chatProvider, context.applicationContext)
        }
}
