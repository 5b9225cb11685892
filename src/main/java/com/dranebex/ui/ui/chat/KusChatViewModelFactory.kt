/*
 * Builds a KusChatViewModel from the values given to the factory's constructor, whatever model
 * class is requested. The view-model provider calls create when it needs the instance.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.model.KusDescribeAttributes
import com.dranebex.ui.repository.KusUiChatMessageRepository
import com.dranebex.ui.repository.KusUiKbRepository
import com.dranebex.ui.utils.KusNetworkMonitor

/**
 * Holds the arguments until create runs; defaultMessage is passed on as initialMessage.
 */
class KusChatViewModelFactory(
    private val conversationId: String?,
    private val title: String?,
    private val defaultMessage: KusInitialMessage?,
    private val describeAttributes: KusDescribeAttributes?,
    private val chatProvider: KusChatProvider,
    private val chatMessageRepository: KusUiChatMessageRepository,
    private val kbRepository: KusUiKbRepository,
    private val networkMonitor: KusNetworkMonitor,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not consulted; the new KusChatViewModel is cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        KusChatViewModel(
            conversationId = conversationId ?: "",
            title = title,
            initialMessage = defaultMessage,
            describeAttributes = describeAttributes,
            chatProvider = chatProvider,
            chatMessageRepository = chatMessageRepository,
            kbRepository = kbRepository,
            networkMonitor = networkMonitor,
        ) as T
}
