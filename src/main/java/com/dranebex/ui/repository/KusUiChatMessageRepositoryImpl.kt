/*
 * Keeps the open chat conversation and its message list in memory and publishes both to the UI
 * through LiveData. KusChatProvider does the network and realtime work,
 * KusUiConversationRepository creates conversations, and incoming chat messages are cut into
 * KusSplitChatMessage items before they are stored. Every change to _chatMessages holds a lock on
 * that list and then posts a copy, so observers never see a list while it is being changed.
 * Loading history is a state machine driven by pagingStep: call fetchChatMessages again to load
 * each older page. Call clear or setCurrentConversationFromId when switching conversations, so
 * that paging and typing state start fresh.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCsatAnswer
import com.dranebex.core.models.chat.KusCsatTextTemplate
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.model.KusSplitChatMessage
import com.dranebex.ui.model.asSplitMessage
import com.dranebex.ui.model.splitMessageIDtoChatMessageID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Timer
import java.util.TimerTask

/**
 * _currentConversation is the value the code checks, while the LiveData copy is for observers.
 * postValue delivers later, so reading the field keeps isCurrentConversation correct right after
 * an update. _chatMessages holds split messages and KusSatisfaction items, oldest first.
 */
internal class KusUiChatMessageRepositoryImpl(
    private val chatProvider: KusChatProvider,
    private val conversationRepository: KusUiConversationRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val _chatMessages: MutableList<Any> = mutableListOf(),
    private val _chatMessagesList: MutableLiveData<KusResult<List<Any>>> = MutableLiveData(),
    private var _currentConversation: KusResult<KusConversation> = KusResult.Loading,
    private var _currentConversationLiveData: MutableLiveData<KusResult<KusConversation>> =
        MutableLiveData(KusResult.Loading),
    private val _agentTypingIndicator: MutableLiveData<KusTypingIndicator> = MutableLiveData(),
    private var _agentTypingIndicatorTimer: Timer = Timer(),
    private var pagingStep: PagingStep = PagingStep.PUBNUB_INITIAL,
    private var containsFirstMessage: Boolean = false
) : KusUiChatMessageRepository {

    /**
     * Puts paging back to its first step so the next fetchChatMessages reloads from the newest
     * page. It also stops any pending typing timeout and posts a null indicator to hide the typing
     * UI.
     */
    override fun clear() {
        pagingStep = PagingStep.PUBNUB_INITIAL
        updateCurrentConversation(KusResult.Loading)
        clearChatMessages()
        _agentTypingIndicatorTimer.cancel()
        _agentTypingIndicator.postValue(null)
    }

    override suspend fun createConversation(
        title: String?,
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction?,
        lastDeflectionData: KusKbLastDeflectionData?,
        attributes: Map<String, Any>?
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>> {
        // The list is cleared before the create call, so observers see Loading while the request
        // is in flight. A Loading result returns without posting, which leaves that Loading state
        // in place.
        return withContext(defaultDispatcher) {
            clearChatMessages()
            val createConversationResponse = conversationRepository.createConversation(
                title,
                messages,
                attachments,
                messageAction,
                lastDeflectionData,
                attributes
            )

            when (createConversationResponse) {
                is KusResult.Success -> {
                    val initialMessages = arrayListOf<KusSplitChatMessage>()
                    updateCurrentConversation(KusResult.Success(createConversationResponse.data.first))
                    // The conversation is made current before any messages are stored, so realtime
                    // messages arriving now pass isCurrentConversation.
                    chatProvider.sendPresenceActivity(KusPresenceEvent.ONLINE)

                    val chatMessages: MutableList<Any> = mutableListOf()
                    val chatSettings = chatProvider.getChatSettings().dataOrNull
                    // Automated greeting messages are added only when the chat settings name an
                    // assistant. They go first, ahead of the conversation's own messages.
                    if (chatSettings?.assistantId() != null) {
                        val initialAutomatedMessages = getInitialMessages()
                        chatMessages.addAll(initialAutomatedMessages)
                    }
                    createConversationResponse.data.second.forEach {
                        val splitMessages = splitMessages(it)
                        initialMessages.addAll(splitMessages)
                    }

                    chatMessages.addAll(initialMessages)
                    replaceChatMessages(chatMessages)
                    createConversationResponse
                }
                is KusResult.Error -> {
                    // The error goes to the message LiveData as well, so the chat screen can show
                    // it instead of staying on Loading.
                    _chatMessagesList.postValue(createConversationResponse)
                    createConversationResponse
                }
                else -> createConversationResponse
            }
        }
    }

    /**
     * Each call runs one step and may call itself. For example, if the first page returns exactly
     * 100 messages, the step becomes PUBNUB and the next page is prepended. When a page holds
     * fewer than 100, the step becomes HISTORICAL and one historical page is loaded. HISTORICAL
     * does not call itself again, so each later page needs another call from outside. Errors are
     * posted to the list and leave pagingStep unchanged, so a retry repeats the same step.
     */
    override suspend fun fetchChatMessages(conversationId: String) {
        withContext(defaultDispatcher) {
            when (pagingStep) {
                PagingStep.PUBNUB_INITIAL -> {
                    containsFirstMessage = false
                    clearChatMessages()
                    KusLog.kusLogDebug("KusUiChatMessageRepository Fetching recent messages")
                    // Page 1 of up to 100 messages, with no timestamp bound, replaces whatever the
                    // list held.
                    val chatMessages = when (val result = chatProvider.fetchChatMessages(conversationId, 1, 100)) {
                        is KusResult.Success -> { result }
                        is KusResult.Error -> { _chatMessagesList.postValue(result); return@withContext }
                        else -> return@withContext
                    }
                    val messages = processMessages(chatMessages)
                    replaceChatMessages(messages)
                    // Only a page of exactly 100 suggests there are more pages; 99 or 0 messages
                    // move straight on to the historical source.
                    pagingStep = if (chatMessages.dataOrNull?.size != 100) {
                        PagingStep.HISTORICAL
                    } else {
                        PagingStep.PUBNUB
                    }
                    fetchChatMessages(conversationId)
                }
                PagingStep.PUBNUB -> {
                    KusLog.kusLogDebug("KusUiChatMessageRepository Fetching recent messages")
                    // Bounded by the oldest stored item's time from getTimestampInMillis, so each
                    // page reaches further back; a null timestamp means the list is empty.
                    val chatMessages = when (val result = chatProvider.fetchChatMessages(conversationId, 1, 100, getTimestampInMillis())) {
                        is KusResult.Success -> { result }
                        is KusResult.Error -> { _chatMessagesList.postValue(result); return@withContext }
                        else -> return@withContext
                    }
                    val messages = processMessages(chatMessages)
                    prependChatMessages(messages)
                    pagingStep = if (chatMessages.dataOrNull?.size != 100) {
                        PagingStep.HISTORICAL
                    } else {
                        PagingStep.PUBNUB
                    }
                    fetchChatMessages(conversationId)
                }
                PagingStep.HISTORICAL -> {
                    KusLog.kusLogDebug("KusUiChatMessageRepository Fetching historical messages")
                    val chatMessages = when (val result = chatProvider.getChatMessagesBeforeTimestamp(conversationId, getTimestampInMillis(), 100)) {
                        is KusResult.Success -> { result }
                        is KusResult.Error -> { _chatMessagesList.postValue(result); return@withContext }
                        else -> return@withContext
                    }
                    // pagingStep is chosen before processMessages runs for this batch. So
                    // containsFirstMessage here reflects earlier batches, while this batch counts
                    // through its size: fewer than 100 ends fetching.
                    pagingStep = if (containsFirstMessage || chatMessages.data.size < 100) {
                        PagingStep.DONE_FETCHING
                    } else {
                        PagingStep.HISTORICAL
                    }
                    val messages = processMessages(chatMessages)
                    prependChatMessages(messages)
                }
                PagingStep.DONE_FETCHING -> {
                    KusLog.kusLogDebug("Done fetching messages for conversation")
                }
            }
        }
    }

    override suspend fun fetchCurrentConversation(conversationId: String): KusResult<KusConversation> {
        return withContext(defaultDispatcher) {
            // Any result, including Error or Loading, becomes the current conversation, so
            // observers see failures too.
            val result: KusResult<KusConversation> = chatProvider.fetchConversation(conversationId)
            updateCurrentConversation(result)
            result
        }
    }

    override fun getCurrentConversationLiveData(): LiveData<KusResult<KusConversation>> {
        return _currentConversationLiveData
    }

    /**
     * Returns an empty list when the provider does not succeed, so callers can add the result
     * without checking it.
     */
    override suspend fun getInitialMessages(): List<KusSplitChatMessage> {
        return withContext(defaultDispatcher) {
            when (val initialChatMessages = chatProvider.getInitialMessages()) {
                is KusResult.Success -> {
                    val splitMessages = arrayListOf<KusSplitChatMessage>()
                    initialChatMessages.data.forEach {
                        splitMessages.addAll(splitMessages(it))
                    }
                    splitMessages
                }
                else -> {
                    listOf()
                }
            }
        }
    }

    /**
     * Stands in as the sender when a chat message has none, using the team name and icon from the
     * chat settings. It returns null when the settings are unavailable.
     */
    override suspend fun getOrgAsUser(): KusUser? {
        return chatProvider.getChatSettings().dataOrNull?.let { chatSetting ->
            KusUser(
                displayName = chatSetting.teamName,
                displayIconUrl = chatSetting.teamIconUrl
            )
        }
    }

    /**
     * Both ids are required; when either is null, nothing is marked.
     */
    override suspend fun markNewMessagesRead(conversationId: String?, channelId: String?, shouldRealtimeMarkRead: Boolean) {
        val messageIds = mutableListOf<String>()
        var hasNewSatisfaction = false
        if (channelId == null || conversationId == null) return
        // A missing time token becomes 0, so every agent message that has a timetoken counts as
        // new.
        val lastReadTimeToken =
            chatProvider.getTimeTokenMap(mutableListOf(channelId))?.values?.firstOrNull() ?: 0L
        // Iterates a copy taken under the lock, so concurrent additions cannot disturb the loop.
        for (message in synchronized(_chatMessages) { _chatMessages.toList() }) {
            if (message is KusSplitChatMessage && message.direction == KusChatMessageDirection.AGENT) {
                val messageTimeToken = message.timetoken
                // Split messages are reported by their parent chat-message id, and splits whose
                // mapped id is blank are skipped.
                if (messageTimeToken != null && messageTimeToken >= lastReadTimeToken
                    && message.splitMessageIDtoChatMessageID().isNotBlank()
                ) {
                    messageIds.add(message.splitMessageIDtoChatMessageID())
                }
                continue
            }
            if (message is KusSatisfaction && message.timetoken >= lastReadTimeToken) {
                hasNewSatisfaction = true
            }
        }
        // markRead is sent when there are new agent messages or a new satisfaction, or when the
        // caller forces it. In the satisfaction-only case, the id list is empty.
        if (messageIds.isNotEmpty() || hasNewSatisfaction || shouldRealtimeMarkRead) {
            chatProvider.markRead(conversationId, messageIds)
        }
    }

    override fun observeAgentTypingIndicator(conversationId: String): LiveData<KusTypingIndicator> {
        return _agentTypingIndicator
    }

    override suspend fun observeChatMessages(conversationId: String): LiveData<KusResult<List<Any>>> {
        return _chatMessagesList
    }

    override fun onConversationMerged(source: KusConversation, target: KusConversation) {
        // Only the source conversation is replaced; when the current one is the target, nothing
        // changes.
        if (isCurrentConversation(source.id)) {
            updateCurrentConversation(KusResult.Success(source))
        }
    }

    /**
     * Unlike clear, this keeps the current conversation but sets isDeleted on it. It then posts
     * the same object again so observers react to the flag.
     */
    override fun onCustomerDeleted() {
        pagingStep = PagingStep.PUBNUB_INITIAL
        (_currentConversation as? KusResult.Success)?.dataOrNull?.isDeleted = true
        updateCurrentConversation(_currentConversation)
        clearChatMessages()
        _agentTypingIndicatorTimer.cancel()
        _agentTypingIndicator.postValue(null)
    }

    override suspend fun onSatisfactionReceived(
        conversationId: String,
        satisfaction: KusSatisfaction
    ): Boolean {
        // Satisfactions for other conversations are dropped and reported as false.
        return withContext(defaultDispatcher) {
            if (isCurrentConversation(conversationId)) {
                addSatisfaction(satisfaction)
                true
            } else false
        }
    }

    override suspend fun sendMessageWithAttachment(
        message: String?,
        messageAction: KusMessageAction?,
        attachments: List<KusUploadAttachment>,
        conversationId: String,
        lastDeflectionData: KusKbLastDeflectionData?
    ): KusResult<KusChatMessage> {
        return withContext(defaultDispatcher) {
            chatProvider.sendMessageWithAttachments(
                text = message,
                customerMessageType = messageAction,
                attachments = attachments,
                conversationId = conversationId,
                lastDeflectionData = lastDeflectionData
            ).also { result: KusResult<KusChatMessage> ->
                if (result is KusResult.Success) {
                    val chatResponse: KusChatMessage = result.data
                    // The sent message goes through addOrIgnoreChatMessage, so its directionType
                    // decides whether it is stored here.
                    addOrIgnoreChatMessage(conversationId, chatResponse)
                }
            }
        }
    }

    override suspend fun setCurrentConversationFromId(conversationId: String) {
        // The list and conversation are reset before the switch to the dispatcher, so the UI shows
        // Loading at once.
        clearChatMessages()
        updateCurrentConversation(KusResult.Loading)
        withContext(defaultDispatcher) {
            // An invalid id leaves the conversation in Loading, and no request is made.
            if (isValidConversationId(conversationId)) {
                val result = chatProvider.getConversation(conversationId = conversationId)
                updateCurrentConversation(result)
            }
        }
    }

    override suspend fun submitSatisfactionRating(
        conversationId: String,
        rating: Int,
        freeText: String?
    ): KusResult<KusSatisfaction> {
        // The free text answers the form's text question; the response shown in the chat is the
        // one answered.
        val satisfaction = synchronized(_chatMessages) { _chatMessages.filterIsInstance<KusSatisfaction>().lastOrNull() }
        // Only the first text question of the last satisfaction form is answered. For example,
        // when freeText is blank or the form has no text question, answers is null and only the
        // rating is sent.
        val question = satisfaction?.form?.questions?.filterIsInstance<KusCsatTextTemplate>()?.firstOrNull()
        val satisfactionNetworkPostBody: KusSatisfactionNetworkPostBody =
            KusSatisfactionNetworkPostBody(
                rating = rating,
                answers = question?.takeIf { !freeText.isNullOrBlank() }
                    ?.let { listOf(KusCsatAnswer(it.id, it.prompt, answer = freeText)) }
            )
        return chatProvider.submitSatisfactionForm(
            conversationId,
            satisfactionNetworkPostBody,
            satisfaction?.id
        )
    }

    override fun updateAgentTyping(
        conversationId: String,
        typingIndicator: KusTypingIndicator
    ) {
        // Indicators for other conversations are ignored, which also stops them from cancelling
        // the current timer.
        if (isCurrentConversation(conversationId)) {
            resetAgentTypingTimer(typingIndicator)
        }
    }

    override suspend fun updateIfCurrentConversation(conversation: KusConversation) {
        withContext(defaultDispatcher) {
            if (isCurrentConversation(conversation.id)) {
                updateCurrentConversation(KusResult.Success(conversation))
            }
        }
    }

    override fun isValidConversationId(id: String): Boolean {
        // For example, "new-draft", "-1" and "  " are all rejected, while "abc123" passes.
        return id.isNotBlank()
                && !id.startsWith("new")
                && id != "-1"
    }

    /**
     * Returns true when the message was stored or deliberately skipped. It returns false only when
     * the conversation is not the current one, so the caller can handle it elsewhere.
     */
    override suspend fun addOrIgnoreChatMessage(
        conversationId: String,
        chatMessage: KusChatMessage
    ): Boolean {
        // Outgoing messages and messages of a merged conversation are not added
        if (
            chatMessage.directionType == "initial-out"
            || chatMessage.directionType == "followup-out"
            || isMergedWith(conversationId)
        ) {
            return true
        }
        return if (!isCurrentConversation(conversationId)) {
            false
        } else {
            withContext(defaultDispatcher) {
                val splits = splitMessages(chatMessage)
                // Works on a copy and swaps the list in only when a new split id was found, so
                // repeated deliveries post nothing. The lock keeps concurrent updates from losing
                // each other's messages.
                synchronized(_chatMessages) {
                    val currentMessages = _chatMessages.toMutableList()
                    var isUpdated = false
                    for (split in splits) {
                        if (currentMessages.find { it is KusSplitChatMessage && it.id == split.id } == null) {
                            isUpdated = true
                            currentMessages.add(split)
                        }
                    }

                    // Split messages are re-sorted by createdAt, and every non-split item (such as
                    // a satisfaction) is moved after them. For example, [m1_0, sat] plus a new
                    // m2_0 becomes [m1_0, m2_0, sat].
                    if (isUpdated) {
                        _chatMessages.clear()
                        _chatMessages.addAll(
                            currentMessages
                                .filterIsInstance<KusSplitChatMessage>()
                                .sortedBy { it.createdAt }
                        )
                        _chatMessages.addAll(currentMessages.filter { it !is KusSplitChatMessage })
                        _chatMessagesList.postValue(KusResult.Success(_chatMessages.toList()))
                    }
                }
                true
            }
        }
    }

    /**
     * A satisfaction is appended at the end without sorting.
     */
    private fun addSatisfaction(satisfaction: KusSatisfaction) = synchronized(_chatMessages) {
        _chatMessages.add(satisfaction)
        _chatMessagesList.postValue(KusResult.Success(_chatMessages.toList()))
    }

    /**
     * Loading is posted before the list is emptied, and both happen under the lock, so no copy of
     * the old contents can be posted in between.
     */
    private fun clearChatMessages() = synchronized(_chatMessages) {
        _chatMessagesList.postValue(KusResult.Loading)
        _chatMessages.clear()
    }

    /**
     * Backslashes are removed first, so escaped characters inside a link do not stop the urlRegex
     * match. The method returns the first match or null.
     */
    private fun getImageSubstring(message: String): String? {
        val unescapedMessage = message.replace("\\", "")
        return urlRegex.find(unescapedMessage)?.value
    }

    /**
     * The first item is the oldest, because older pages are prepended; that makes it the boundary
     * for the next page. An empty list gives null, which means no bound.
     */
    private fun getTimestampInMillis(): Long? = synchronized(_chatMessages) {
        if (_chatMessages.isEmpty()) return null
        return when (_chatMessages[0]) {
            is KusSatisfaction -> {
                (_chatMessages[0] as KusSatisfaction).timetoken / 10000
            }
            else -> {
                (_chatMessages[0] as KusSplitChatMessage).createdAt
            }
        }
    }

    private suspend fun getSplitMessage(
        chatMessage: KusChatMessage,
        url: String?,
        index: Int,
        removedMessage: String? = null
    ): KusSplitChatMessage {
        // The index keeps ids unique within one message, e.g. message "abc" gives "abc_0",
        // "abc_1".
        val id = chatMessage.id + "_" + index
        val sentByUser = chatMessage.sentByUser ?: getOrgAsUser()
        return chatMessage.asSplitMessage(
            id,
            url,
            removedMessage = removedMessage,
            sentByUser = sentByUser
        )
    }

    private fun getSubstring(message: String, first: Int, last: Int): String? {
        // Returns null when the trimmed slice is empty or consists only of whitespace and
        // zero-width characters, so the caller adds no empty text bubble.
        val result = message.substring(first, last).trim()
        val blankRegex = "^[\\s\\u200B\\u200C\\u200D\\uFEFF]*$".toRegex()
        if (result.isBlank() || blankRegex.containsMatchIn(result)) {
            return null
        }
        return result
    }

    private fun isCurrentConversation(conversationId: String): Boolean {
        // Any non-Success state, such as Loading or Error, matches no id.
        return (_currentConversation as? KusResult.Success)?.data?.id == conversationId
    }

    private fun isMergedWith(conversationId: String): Boolean {
        // True when the current conversation was merged into the given id; addOrIgnoreChatMessage
        // uses this to skip that conversation's messages.
        return (_currentConversation as? KusResult.Success)?.data?.mergedTo == conversationId
    }

    private fun prependChatMessages(messages: List<Any>) = synchronized(_chatMessages) {
        // Older pages go to the front, so the list stays oldest first.
        _chatMessages.addAll(0, messages)
        _chatMessagesList.postValue(KusResult.Success(_chatMessages.toList()))
    }

    private suspend fun processMessages(chatMessages:  KusResult.Success<List<Any>>): List<Any> {
        val list = mutableListOf<Any>()
        for (message in chatMessages.data) {
            when (message) {
                is KusChatMessage -> {
                    // The opening message of a conversation can only appear in a page shorter than
                    // 100. A directionType starting with "initial" in such a page means history is
                    // complete.
                    if (message.directionType?.startsWith("initial") == true && chatMessages.data.size < 100) {
                        containsFirstMessage = true
                    }
                    list.addAll(splitMessages(message))
                }
                else -> { list.add(message) }
            }
        }
        return list
    }

    private fun replaceChatMessages(messages: List<Any>) = synchronized(_chatMessages) {
        _chatMessages.clear()
        _chatMessages.addAll(messages)
        _chatMessagesList.postValue(KusResult.Success(_chatMessages.toList()))
    }

    /**
     * A null indicator is ignored and does not cancel a pending timeout.
     */
    private fun resetAgentTypingTimer(typingIndicator: KusTypingIndicator?) {
        if (typingIndicator == null) return
        try {
            // A cancelled java.util.Timer cannot schedule again, so a new Timer is created for
            // each start event. Any other status only cancels the timer and posts the indicator.
            _agentTypingIndicatorTimer.cancel()
            _agentTypingIndicator.postValue(typingIndicator)
            if (typingIndicator.status == KusTypingStatus.USER_TYPING_STARTED) {
                _agentTypingIndicatorTimer = Timer()
                // If no new event arrives within 5000 ms, an ended copy of the same indicator is
                // posted, so the typing UI hides itself.
                _agentTypingIndicatorTimer.schedule(object : TimerTask() {
                    override fun run() {
                        val newIndicator = typingIndicator.copy(
                            status = KusTypingStatus.USER_TYPING_ENDED
                        )
                        _agentTypingIndicator.postValue(newIndicator)
                    }
                }, 5000)
            }
        } catch (e: Exception) {
            KusLog.kusLogError("Error while cancelling _agentTypingIndicatorTimer", e)
            return
        }
    }

    /**
     * The links-only split. The repository splits with the fuller splitMessages (SplitMessages.kt),
     * whose ids are "<message id>:<index>"; here they are "<message id>_<index>". Example: text, a
     * link, then text gives _0 text, _1 link, _2 text.
     */
    private suspend fun splitMessageLinks(chatMessage: KusChatMessage): List<KusSplitChatMessage> {
        return withContext(defaultDispatcher) {
            val splitChatMessageList = arrayListOf<KusSplitChatMessage>()
            chatMessage.body?.let { message ->
                var index = 0
                var textStart = 0
                // Every link becomes its own split message, preceded by the text in front of it
                for (match in urlRegex.findAll(message)) {
                    // A match that getImageSubstring rejects is skipped without moving textStart.
                    // Its text is then included in the next text slice.
                    val url = getImageSubstring(match.value) ?: continue
                    getSubstring(message, textStart, match.range.first)?.let { text ->
                        splitChatMessageList.add(getSplitMessage(chatMessage, null, index++, text))
                    }
                    splitChatMessageList.add(getSplitMessage(chatMessage, url, index++))
                    textStart = match.range.last + 1
                }
                // Trailing text is added only when at least one link was found. Otherwise the
                // fallback below keeps the whole message as a single item.
                if (splitChatMessageList.isNotEmpty()) {
                    getSubstring(message, textStart, message.length)?.let { text ->
                        splitChatMessageList.add(getSplitMessage(chatMessage, null, index++, text))
                    }
                }
            }
            // A null body, or a body without links, gives one split "<id>_0" with no url and no
            // removedMessage.
            if (splitChatMessageList.isEmpty()) {
                splitChatMessageList.add(
                    getSplitMessage(
                        chatMessage,
                        null,
                        0
                    )
                )
            }
            splitChatMessageList
        }
    }

    /**
     * Every change to the conversation goes through here, so the field and the LiveData stay in
     * step.
     */
    private fun updateCurrentConversation(result: KusResult<KusConversation>) {
        _currentConversation = result
        _currentConversationLiveData.postValue(_currentConversation)
    }

    /**
     * Paging runs PUBNUB_INITIAL, then PUBNUB repeated while pages are full, then HISTORICAL until
     * a short page or the first message is seen, and finally DONE_FETCHING. Only clear and
     * onCustomerDeleted set it back to PUBNUB_INITIAL.
     */
    internal enum class PagingStep {
        PUBNUB_INITIAL,
        PUBNUB,
        HISTORICAL,
        DONE_FETCHING
    }
}
