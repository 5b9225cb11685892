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
    private val conversationRepository by lazy { KusUiConversationRepositoryImpl(chatProvider()) }
    private val chatMessageRepository by lazy { KusUiChatMessageRepositoryImpl(chatProvider(), conversationRepository) }
    private val kbRepository by lazy { KusUiKbRepositoryImpl() }

    fun chatProvider(): KusChatProvider = DranebexCore.instance.kusChatProvider()

    fun provideConversationRepository(): KusUiConversationRepository = conversationRepository

    fun provideChatMessageRepository(): KusUiChatMessageRepository = chatMessageRepository

    fun provideKbRepository(): KusUiKbRepository = kbRepository

    fun provideNetworkLiveData(context: Context): KusNetworkMonitor = KusNetworkMonitor(context.applicationContext)

    fun provideChatListener(context: Context): KusChatListener =
        KusChatListenerImpl(conversationRepository, chatMessageRepository, chatProvider(), context.applicationContext)
}
