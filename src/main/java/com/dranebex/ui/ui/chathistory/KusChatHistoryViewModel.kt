package com.dranebex.ui.ui.chathistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.dranebex.core.models.KusChatAvailability
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.Dranebex
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusUIConversation
import com.dranebex.ui.model.toUIConversation
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * KusChatHistoryViewModel.
 *
 * ViewModel for the coversation list screen.
 */
internal class KusChatHistoryViewModel(
    private val chatProvider: KusChatProvider,
    private val conversationRepository: KusUiConversationRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    networkMonitor: KusNetworkMonitor,
) : ViewModel() {

    /**
     * Keep the id of the last opened notification to avoid opening
     * the same notification more than once.
     */
    private var pushNotificationId: Int? = null

    private val _chatSettings = MutableLiveData<KusResult<KusChatSetting>>()

    val chatSettings: LiveData<KusResult<KusChatSetting>>
        get() = _chatSettings

    private val _openConversationWithId = MutableLiveData<KusEvent<String>>()

    val openConversationWithId: LiveData<KusEvent<String>>
        get() = _openConversationWithId

    /**
     * The source of truth of the view model.
     *
     * Keep in mind this live data may be in error even if there are
     * conversations if there was a network error after a new fetch,
     * for example, a user swipes to refresh and there is no network,
     * in that case the list will be the previous list with this
     * live data in error state without propagating the new error.
     */
    internal val conversationResult: LiveData<KusResult<List<KusConversation>>> =
        conversationRepository.observeConversations()

    // Swipe refresh is shown while the conversations are loading.
    private val _swipeRefreshValue: LiveData<Boolean> =
        Transformations.map(conversationResult) { it is KusResult.Loading }
    val swipeRefreshValue: LiveData<Boolean>
        get() = _swipeRefreshValue

    /**
     * Exposes the list of conversation ready to be shown in the
     * chat history list.
     */
    val conversationList = MediatorLiveData<List<KusUIConversation>>()

    /**
     * Transforms all conversations items into models ready to be shown
     * in the chat history list.
     *
     * @param conversations A list of conversation to display in the list.
     * @param setting A chat setting object with customization data to
     * apply to the view.
     * @return A list of conversation models ready to be shown.
     */
    private suspend fun convertToModel(
        conversations: List<KusConversation>,
        setting: KusChatSetting
    ): List<KusUIConversation> {
        return withContext(defaultDispatcher) {
            mutableListOf<KusUIConversation>().apply {
                conversations.forEach eachConversation@{ conversation ->
                    // Remove conversations that were deleted by the user
                    if (conversation.isConversationDeleted) {
                        // Deleted conversations are skipped here as well, so this conversion drops
                        // them whatever list the caller passes.
                        return@eachConversation
                    }
                    // Rated closed conversations and conversations without users show the team
                    if ((!conversation.isConversationClosed || conversation.satisfaction == null) &&
                        !conversation.users.isNullOrEmpty()
                    ) {
                        add(conversation.toUIConversation(conversation.users?.first()))
                    } else {
                        add(
                            conversation.toUIConversation(
                                KusUser(
                                    displayName = setting.teamName,
                                    displayIconUrl = setting.teamIconUrl
                                )
                            )
                        )
                    }
                }
            }
        }
    }

    val chatAvailability: LiveData<KusChatAvailability> =
        liveData {
            // Any result other than success counts as disabled, so the greeting falls back to the
            // off-hours message.
            when (val result = chatProvider.isChatAvailable()) {
                is KusResult.Success -> {
                    emit(result.data)
                }
                else -> {
                    emit(KusChatAvailability.KUS_DISABLED)
                }
            }
        }

    val greetingText = chatAvailability.combine(chatSettings) { chatAvailability, chatSettingResult ->
        if (chatAvailability == KusChatAvailability.KUS_ONLINE) {
            chatSettingResult.dataOrNull?.greeting
        } else {
            chatSettingResult.dataOrNull?.offHoursMessage
        }
    }

    /**
     * Outside online hours no waiting message is shown.
     */
    val waitingText = chatAvailability.combine(chatSettings) { chatAvailability, chatSettingResult ->
        if (chatAvailability == KusChatAvailability.KUS_ONLINE) {
            chatSettingResult.dataOrNull?.defaultWaitMessage
        } else {
            ""
        }
    }

    val networkConnected: LiveData<Boolean> =
        networkMonitor.observeNetworkState()
            .map { isConnected ->
                isConnected
            }

    val networkError: LiveData<Boolean> =
        conversationResult
            .combine(networkConnected) { result, connected ->
                connected && result is KusResult.Error && conversationList.value.isNullOrEmpty()
            }

    val tryReconnect: LiveData<KusEvent<Boolean>> = networkConnected.map {
        // A new event is made on every connectivity change, so each one is handled once.
        KusEvent(networkMonitor.shouldReconnect(it))
    }

    val emptyChatHistory: LiveData<Pair<Boolean, String?>> =
        conversationResult
            .combine(networkConnected, chatAvailability, chatSettings, conversationList) { result, networkConnected, chatAvailability, chatSettingResult, conversations ->
                val imageUrl = if (chatAvailability != KusChatAvailability.KUS_ONLINE) {
                    chatSettingResult.dataOrNull?.offHoursImageUrl
                } else null
                // The empty state needs a successful fetch that leaves no displayable
                // conversations. The off-hours image is given only when chat is not online.
                Pair(networkConnected && result is KusResult.Success && conversations.isNullOrEmpty(), imageUrl)
            }

    private fun shouldHideNewConversationButton(
        result: KusResult<List<KusConversation>>,
        conversations: List<KusUIConversation>?,
    ): Boolean {
        // The global option overrides every other rule.
        if (Dranebex.dranebexOptions?.shouldHideNewConversationButton == true) return true
        var shouldHideButton = false
        // The settings are read, not observed, so a change in settings alone does not recompute
        // this. Before the settings arrive, single session counts as off.
        val singleSessionChat = chatSettings.value?.dataOrNull?.singleSessionChat ?: false
        when (result) {
            is KusResult.Loading -> {
                // When loading, hide the button if single session is enabled.
                shouldHideButton = singleSessionChat
            }
            is KusResult.Success -> {
                // Checks the converted list, not result.data, so a result holding only drafts or
                // deleted conversations also hides the button; the empty view has its own button.
                if (conversations.isNullOrEmpty()) {
                    return true
                }
                val openConversations = result.data
                    .filter { !it.isConversationClosed && !it.isConversationDeleted && !it.isDraftConversation }
                if (singleSessionChat && openConversations.isNotEmpty()) {
                    // Hide the button if single session is enabled and there is an open conversation.
                    shouldHideButton = true
                }
            }
            is KusResult.Error -> {
                // When there is an error, always hide the button.
                shouldHideButton = true
            }
        }
        return shouldHideButton
    }

    /**
     * Controls the visibility of the new conversation (bottom) button.
     * Returns if the button should be hidden or not.
     */
    val hideNewConversationButton = conversationResult.combine(conversationList) { result, conversations ->
        shouldHideNewConversationButton(result, conversations)
    }

    /**
     * Controls the visibility of the new conversation (bottom) button
     * in the empty view. Returns if the button should be hidden or not.
     */
    val hideNewConversationButtonInEmptyView = liveData {
        emit(Dranebex.dranebexOptions?.shouldHideNewConversationButton ?: false)
    }

    private val _dranebexBranding = MutableLiveData<Boolean>()
    val dranebexBranding: LiveData<Boolean>
        get() = _dranebexBranding

    init {
        // Fetch the chat settings and publish whether the branding is shown.
        viewModelScope.launch {
            // Assigned directly so the branding check below reads the new value.
            _chatSettings.value = chatProvider.getChatSettings()
            val shouldShowBranding =
                chatSettings.value?.dataOrNull?.showBrandingIdentifier ?: true
            _dranebexBranding.postValue(shouldShowBranding)
        }

        // Started right after the settings request, so the two fetches run concurrently.
        fetchConversations(false)

        // Transform the conversation data fetched from the provider
        // (conversationResult) to UIConversations ready to display them.
        conversationList.addSource(
            conversationResult.combine(chatSettings) { conversationResult, chatSettings ->
                Pair(
                    conversationResult,
                    chatSettings
                )
            }
        ) {
            val conversationsResult = it.first
            val settings = it.second
            when {
                // Only a pair of successful results rebuilds the list; while either is loading or
                // in error the previously shown list stays as it is.
                conversationsResult is KusResult.Success && settings is KusResult.Success -> {
                    viewModelScope.launch {
                        // The conversion runs on the default dispatcher inside convertToModel, but
                        // this assignment happens back in viewModelScope, so setting the value
                        // directly is done on the main thread.
                        conversationList.value = convertToModel(
                            conversationsResult.data
                                .filter { !it.isConversationDeleted && !it.isDraftConversation }
                                .sortedByDescending { conversation ->
                                    conversation.lastMessageAt
                                },
                            setting = settings.data
                        )
                    }
                }
            }
        }
    }

    /**
     * Fetch the conversation list from the source of truth repository.
     *
     * When isRefreshing is true the swipe refresh loader will appear.
     */
    fun fetchConversations(isRefreshing: Boolean) {
        viewModelScope.launch {
            conversationRepository.fetchConversations(isRefreshing)
        }
    }

    /**
     * Notify the view to open a conversation from a given push
     * notification.
     */
    fun openChat(notificationId: Int, conversationId: String) {
        // The conversation id "-1" is never opened. Only the last notification id is kept, so the
        // same notification is ignored twice in a row but may open again after another one.
        if (notificationId == pushNotificationId || conversationId == "-1") return
        _openConversationWithId.postValue(KusEvent(conversationId))
        // Recorded only after the event is posted.
        pushNotificationId = notificationId
    }
}
