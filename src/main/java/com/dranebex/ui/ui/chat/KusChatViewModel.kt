/*
 * Keeps the chat's state across configuration changes. Through switchMap, conversation feeds the
 * message results and the typing indicator. A permanent observer on the message results converts
 * each success one at a time. The fragment reads chatUiData, which joins the converted rows with
 * locally built rows for messages that are being sent or have failed. Sends go to the repository,
 * or create the conversation first when there is no valid id. After creation, _conversationId
 * holds the new id for later sends, ratings and typing stops.
 */
package com.dranebex.ui.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.dranebex.core.models.KusChatSetting
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatAttachment
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusQuickReplyMessageTemplate
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.Dranebex
import com.dranebex.ui.model.KusDescribeAttributes
import com.dranebex.ui.model.KusEvent
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.KusUIChatMessage
import com.dranebex.ui.model.KusUIChatMessageError
import com.dranebex.ui.model.KusUIChatMessageState
import com.dranebex.ui.model.KusUiChatMessageType
import com.dranebex.ui.model.asUIModel
import com.dranebex.ui.repository.KusUiChatMessageRepository
import com.dranebex.ui.repository.KusUiKbRepository
import com.dranebex.ui.utils.KusNetworkMonitor
import com.dranebex.ui.utils.extensions.combine
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * The chat of one conversation. An id that the repository rejects ("" or "new_N") stands for a
 * conversation not created yet: the first message creates it.
 */
internal class KusChatViewModel(
    val conversationId: String,
    private val title: String?,
    private val initialMessage: KusInitialMessage?,
    private val describeAttributes: KusDescribeAttributes?,
    val chatProvider: KusChatProvider,
    val chatMessageRepository: KusUiChatMessageRepository,
    kbRepository: KusUiKbRepository,
    networkMonitor: KusNetworkMonitor,
) : ViewModel() {

    /**
     * Null while the conversation does not exist yet. createConversation fills it in, and the
     * calls that need an id return early while it is null.
     */
    val _conversationId = MutableLiveData(conversationId.takeIf { chatMessageRepository.isValidConversationId(it) })

    val conversation: LiveData<KusResult<KusConversation>> = liveData { observeConversation(this@KusChatViewModel) }

    /**
     * switchMap restarts message observation for each new conversation result and drops the
     * previous source.
     */
    private val chatMessagesResult: LiveData<KusResult<List<Any>>> =
        conversation.switchMap { liveData { observeChatMessagesResult(it, this@KusChatViewModel) } }

    val typingIndicator: LiveData<KusTypingIndicator> =
        conversation.switchMap { liveData { emitTypingIndicator(this@KusChatViewModel, it) } }

    /**
     * Must stay below _conversationId, because property initializers run top to bottom and
     * initialChatMessage reads _conversationId.value.
     */
    val _chatUiData = MutableLiveData(ChatUiData(listOfNotNull(initialChatMessage()), null, null))
    /**
     * Rows for the customer's messages that the conversation does not hold yet: SENDING while in
     * flight, FAILED after an error.
     */
    private val localMessages = MutableLiveData<List<KusUIChatMessage.SelfChatMessage>>(emptyList())
    /**
     * The combine block only copies the current local list into the data; local rows are never
     * written into _chatUiData itself.
     */
    val chatUiData: LiveData<ChatUiData> =
        _chatUiData.combine(localMessages) { data, local -> data.copy(localMessages = local) }

    val _showScrollButton = MutableLiveData(ScrollButtonState(shouldShowButton = false))
    val showScrollButton: LiveData<ScrollButtonState> = _showScrollButton
    /**
     * Cleared whenever the list reaches its bottom.
     */
    var lastSeenIndex: Int? = null

    /**
     * The settings are fetched in a liveData block, which runs once it is first observed.
     */
    private val chatSettings: LiveData<KusResult<KusChatSetting>> = liveData { emit(chatProvider.getChatSettings()) }
    val dranebexBranding: LiveData<Boolean> = chatSettings.combine(showScrollButton, KusChatViewModelDranebexBranding)
    val hasAgents: LiveData<Boolean> = conversation.map(KusChatViewModelHasAgents)
    val networkConnected: LiveData<Boolean> = networkMonitor.observeNetworkState().map(KusChatViewModelNetworkConnected)
    val tryReconnect: LiveData<KusEvent<Boolean>> = networkConnected.map(KusChatViewModelTryReconnect(networkMonitor))
    val errorEvent: LiveData<KusEvent<KusUIChatMessageError?>> =
        chatMessagesResult.combine(networkConnected, ErrorFetchingMessagesEvent)

    /**
     * Each success result launches its own coroutine, and this lock makes their conversions run
     * one at a time instead of overlapping.
     */
    private val conversionLock = Mutex()
    /**
     * Loading and error results are not converted.
     */
    private val chatMessagesObserver = Observer<KusResult<List<Any>>> { result ->
        if (result is KusResult.Success) {
            viewModelScope.launch { conversionLock.withLock { convertSuccessResult(result) } }
        }
    }
    /**
     * The pending stop-typing timer; each edit cancels and replaces it.
     */
    private var stopTypingJob: Job? = null

    init {
        // observeForever keeps the message results, and through switchMap the conversation, active
        // without any UI observer, so conversion does not wait for the fragment. onCleared removes
        // it again.
        chatMessagesResult.observeForever(chatMessagesObserver)
        viewModelScope.launch {
            // Runs before the first fetch in the same coroutine, so the fetch starts only after
            // the repository's conversation has been set.
            chatMessageRepository.setCurrentConversationFromId(conversationId)
            fetchChatMessagesInternal(null)
        }
    }

    override fun onCleared() {
        chatMessagesResult.removeObserver(chatMessagesObserver)
        chatMessageRepository.clear()
    }

    fun fetchChatMessages() {
        // The fragment calls this when the list comes to rest at its top.
        viewModelScope.launch { fetchChatMessagesInternal(null) }
    }

    /**
     * Runs on when the screen goes away, so leaving the chat still marks its messages read.
     */
    fun markRead() {
        // Nothing is marked when the conversation has not loaded or failed to load.
        val current = conversation.value as? KusResult.Success ?: return
        viewModelScope.launch {
            // NonCancellable keeps the marking running if viewModelScope is cancelled in onCleared
            // while it is in progress.
            withContext(NonCancellable) { markReadInternal(current, fragmentDestroyedOrPaused = true) }
        }
    }

    fun retryFetchConversation() {
        viewModelScope.launch { retryFetchConversationInternal(null) }
    }

    fun stopTypingAfterDelay() {
        // No timer starts without a conversation id.
        val id = _conversationId.value ?: return
        stopTypingJob?.cancel()
        // Works as a debounce: edits at 0 s, 2 s and 3 s cancel the first two timers, so
        // stopTypingAfterDelayInternal runs once, at about 8 s, with the id read at the last edit.
        stopTypingJob = viewModelScope.launch {
            delay(STOP_TYPING_DELAY_MS)
            stopTypingAfterDelayInternal(id)
        }
    }

    fun onScrolledToBottom() {
        // Everything has been seen, so no index is remembered and the button hides.
        lastSeenIndex = null
        _showScrollButton.value = ScrollButtonState(shouldShowButton = false)
    }

    /**
     * Blank text sends nothing. The message shows as sending until the conversation has it, and
     * as not sent when sending failed.
     */
    fun sendMessage(text: String, messageAction: KusMessageAction? = null) {
        // Rows are built before launching so the SENDING state shows at once. When no row is
        // built, nothing is sent.
        val sending = buildLocalMessages(text, KusUIChatMessageState.SENDING, null)
        if (sending.isEmpty()) return
        localMessages.value = localMessages.value.orEmpty() + sending
        viewModelScope.launch {
            val currentId = _conversationId.value
            val result: KusResult<Any> = if (currentId == null) {
                createConversation(text, messageAction)
            } else {
                // An existing conversation gets the text with no attachments.
                chatMessageRepository.sendMessageWithAttachment(text, messageAction, emptyList(), currentId)
            }
            // The SENDING rows are removed whatever the result.
            deleteLocalMessages(sending)
            if (result is KusResult.Error) {
                // A failure adds new FAILED rows for the same text, placed after any newer local
                // rows.
                localMessages.value =
                    localMessages.value.orEmpty() + buildLocalMessages(text, KusUIChatMessageState.FAILED, null)
            }
        }
    }

    fun submitSatisfactionRating(rating: Int, comment: String?) {
        val id = _conversationId.value ?: return
        viewModelScope.launch {
            val result = chatMessageRepository.submitSatisfactionRating(id, rating, comment)
            // Only a success is passed on, as the response for this conversation. An error result
            // is not reported.
            if (result is KusResult.Success) chatMessageRepository.onSatisfactionReceived(id, result.data)
        }
    }

    fun deleteLocalMessages(messages: List<KusUIChatMessage.SelfChatMessage>) {
        // List minus removes every equal row, so rows are matched on all their fields, including
        // id and state.
        localMessages.value = localMessages.value.orEmpty() - messages
    }

    /**
     * A message without a sender is attributed to the organisation as a user.
     */
    suspend fun getUser(user: KusUser?): KusUser? = user ?: chatMessageRepository.getOrgAsUser()

    /**
     * Only the last item's template counts. A quick reply on an earlier message, or a last item
     * that is not a KusSplitChatMessage, gives null.
     */
    fun extractQuickReply(chatMessages: List<Any>): KusQuickReplyMessageTemplate? =
        (chatMessages.lastOrNull() as? KusSplitChatMessage)?.template as? KusQuickReplyMessageTemplate

    /**
     * A random id keeps two identical texts as separate rows. An attachment's name stands in for
     * missing text, and the date header is always on.
     */
    fun createSelfChatMessage(
        state: KusUIChatMessageState,
        text: String?,
        attachment: KusChatAttachment?
    ) = KusUIChatMessage.SelfChatMessage(
        UUID.randomUUID().toString(), text ?: attachment?.name, System.currentTimeMillis(), true, state
    )

    suspend fun subscribeToTypingIndicators() {
        // Does nothing until a conversation has loaded.
        conversation.value?.dataOrNull?.id?.let { chatProvider.subscribeToTypingStatus(it) }
    }

    /**
     * The created conversation becomes this screen's conversation; the caller that asked for the
     * new conversation (Dranebex.startNewConversation/openNewConversation) gets the result.
     */
    private suspend fun createConversation(
        text: String,
        messageAction: KusMessageAction?
    ): KusResult<KusConversation> {
        // The initial message body goes first. With an initial message and the text "Hello", both
        // are sent with the initial one first; without it, only "Hello" is sent.
        val created = chatMessageRepository.createConversation(
            title,
            listOfNotNull(initialMessage?.body, text),
            emptyList(),
            messageAction,
            null,
            describeAttributes?.attributes
        )
        // The repository returns a pair, and only its first value, the conversation, is kept.
        // Loading passes through unchanged.
        val result = when (created) {
            is KusResult.Success -> KusResult.Success(created.data.first)
            is KusResult.Error -> created
            KusResult.Loading -> KusResult.Loading
        }
        // Later sends, ratings and typing stops use the new id.
        result.dataOrNull?.let { _conversationId.value = it.id }
        // The callback is removed from the map under the original id, so it runs at most once.
        // When there is no entry, nothing is called.
        Dranebex.openNewConversationMap.remove(conversationId)?.invoke(result)
        return result
    }

    /**
     * A new conversation opened with an initial message shows it until the conversation exists.
     */
    private fun initialChatMessage(): KusUIChatMessage? {
        // Only a conversation without a valid id shows the initial message.
        if (_conversationId.value != null) return null
        return initialMessage?.let {
            // Its id follows the message id, ":", index form of split messages. Its direction
            // comes from the initial message, so an agent greeting renders as an agent row.
            KusSplitChatMessage(
                "initial:0", it.body, null, null, null, System.currentTimeMillis(), it.direction,
                null, null, KusUiChatMessageType.TEXT
            ).asUIModel(showDateHeader = true, shouldShowTail = true)
        }
    }

    private companion object {
        /**
         * Five seconds without an edit must pass before stopTypingAfterDelayInternal runs.
         */
        const val STOP_TYPING_DELAY_MS = 5_000L
    }
}
