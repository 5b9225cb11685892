/*
 * Keeps the conversation list that the UI observes in one LiveData, loading it page by page from
 * the chat provider and patching single conversations as events come in. Paging state is shared by
 * fetchConversations and clear, and a reload resets it. Each single-conversation update follows
 * the same path: getConversation fetches the provider's copy, one field is changed, and
 * addOrReplace either removes it from or replaces it in the list, depending on chat settings. Work
 * runs on the injected dispatcher. The list is published with postValue, so observers see changes
 * later, and reading value right after a post may still return the old list.
 */
package com.dranebex.ui.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusKbLastDeflectionData
import com.dranebex.core.models.chat.KusMessageAction
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.ui.utils.extensions.addOrReplace
import com.dranebex.ui.utils.extensions.addToStart
import com.dranebex.ui.utils.extensions.remove
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implementation of [KusUiConversationRepository]
 *
 * @property chatProvider [KusChatProvider]
 */
internal class KusUiConversationRepositoryImpl(
    private val chatProvider: KusChatProvider,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val _conversationList: MutableLiveData<KusResult<List<KusConversation>>> = MutableLiveData()
) : KusUiConversationRepository {

    // region Private Variables
    private var pageToFetch = 1
    /**
     * Set to false once a page returns fewer than 100 items. After that, a fetch without reload
     * makes no request until clear or a reload resets this flag together with pageToFetch.
     */
    private var morePagesToFetch = true
    // endregion

    // region Methods
    /**
     * Fetches the conversation with the given id from the chat provider
     *
     * @param conversationId [String]
     * @return [KusResult] with [KusConversation]
     */
    private suspend fun getConversation(conversationId: String): KusResult<KusConversation> =
        chatProvider.getConversation(conversationId)

    override suspend fun addAgent(
        conversationId: String,
        agent: KusUser
    ): KusResult<KusConversation> = withContext(defaultDispatcher) {
        // The conversation is re-fetched from the provider, not taken from the local list, so the
        // agent is added to the provider's copy of the users.
        val conversationResult = getConversation(conversationId)
        if (conversationResult is KusResult.Success) {
            val conversation = conversationResult.data
            //Build assigned users list
            val assignedUsers = conversation.users?.toMutableSet() ?: mutableSetOf()
            // The users are held in a set, so adding an agent that equals one already assigned
            // leaves the set as it was.
            assignedUsers.add(agent)
            conversation.users = assignedUsers

            //Add or replace updated conversation
            addOrReplace(conversation)

        }
        // The provider result is returned whether or not it succeeded. On failure the local list
        // is not touched.
        return@withContext conversationResult
    }

    override suspend fun addOrReplace(conversation: KusConversation) =
        withContext(defaultDispatcher) {
            // Chat settings are fetched on every call. If that fails, dataOrNull is null, the
            // noHistory test is false and the conversation is added or replaced.
            val chatSettingsResult = chatProvider.getChatSettings()
            // Example: with noHistory on, a closed conversation with 0 unread messages is removed.
            // The same conversation with 2 unread stays in the list.
            if (chatSettingsResult.dataOrNull?.noHistory == true
                && conversation.isConversationClosed
                && conversation.unreadMessageCount == 0
            ) {
                //Remove from the list view if conversation is closed
                _conversationList.remove(conversation)
            } else {
                _conversationList.addOrReplace(conversation)
            }
        }

    /**
     * Resets paging so that the next fetch without reload requests page 1 again.
     */
    override fun clear() {
        pageToFetch = 1
        morePagesToFetch = true
        _conversationList.postValue(KusResult.Success(emptyList()))
    }

    override suspend fun createConversation(
        title: String?,
        messages: List<String>,
        attachments: List<KusUploadAttachment>,
        messageAction: KusMessageAction?,
        knowledgeBaseLastDeflectionData: KusKbLastDeflectionData?,
        customAttributes: Map<String, Any>?
    ): KusResult<Pair<KusConversation, List<KusChatMessage>>> = withContext(defaultDispatcher) {
        val conversationResult = chatProvider.createConversation(
            title, messages, attachments, messageAction,
            knowledgeBaseLastDeflectionData, customAttributes
        )
        // Only a successful creation changes the list. The new conversation goes at the start, and
        // the created messages are only returned.
        if (conversationResult is KusResult.Success) {
            // If successful, add conversation to the start of the list
            _conversationList.addToStart(conversationResult.data.first)
        }
        return@withContext conversationResult
    }

    override suspend fun fetchConversations(shouldReload: Boolean) =
        withContext(defaultDispatcher) {
            // A reload restarts paging from page 1 and shows Loading before the request.
            if (shouldReload) {
                pageToFetch = 1
                morePagesToFetch = true
                _conversationList.postValue(KusResult.Loading)
            }
            if (!morePagesToFetch) {
                //All pages fetched, do nothing.
                return@withContext
            }

            //Get current local saved list (postValue is asynchronous, so a reload starts empty)
            val conversations = if (shouldReload) mutableListOf()
            else _conversationList.value?.dataOrNull?.toMutableList() ?: mutableListOf()

            // Thrown exceptions become an Error in the list and return early, so pageToFetch stays
            // the same and the same page is requested next time.
            val conversationResult =
                try {
                    // Page size of 100
                    chatProvider.fetchConversations(pageToFetch, 100)
                } catch (e: Exception) {
                    _conversationList.postValue(KusResult.Error(e))
                    return@withContext
                }
            try {
                // Loading is posted just before the result. Because postValue delivers only the
                // latest pending value, observers may never see this Loading state.
                _conversationList.postValue(KusResult.Loading)
                if (conversationResult is KusResult.Success) {
                    val fetchedConversationList = conversationResult.dataOrNull ?: return@withContext
                    //Append current and next pages
                    conversations.addAll(fetchedConversationList)

                    //Filter list against duplicates
                    val totalList = conversations.distinctBy { it.id }
                    // distinctBy keeps the first item for each id, so an entry already in the list
                    // wins over a re-fetched copy. Example: local [A, B] plus page [B', C] gives
                    // [A, B, C].
                    _conversationList.postValue(KusResult.Success(totalList))


                    // Example: a full page of 100 moves to the next page with more to fetch. A
                    // page of 37 stops paging. If the last page holds exactly 100, one more
                    // request returns an empty page, which ends paging.
                    pageToFetch++
                    if (fetchedConversationList.size < 100) {
                        //Last page
                        morePagesToFetch = false
                    }
                } else {
                    // A non-success result is posted as it is, and paging is left unchanged so the
                    // page can be retried.
                    _conversationList.postValue(conversationResult)
                }
            } catch (e: Exception) {
                _conversationList.postValue(KusResult.Error(e))
            }
        }

    override fun observeConversations(): LiveData<KusResult<List<KusConversation>>> =
        _conversationList

    override suspend fun onConversationMerged(
        conversation: KusConversation,
        mergedConversation: KusConversation
    ) = withContext(defaultDispatcher) {
        // Both arguments are ignored. The whole list is reloaded from page 1.
        fetchConversations(shouldReload = true)
    }

    override suspend fun updateLastMessageAt(conversationId: String, lastMessageAt: Long) =
        withContext(defaultDispatcher) {
            // The same pattern as addAgent is used. A failed lookup is ignored silently and the
            // list is left as it was.
            val conversationResult = getConversation(conversationId)
            if (conversationResult is KusResult.Success) {
                val conversation = conversationResult.data
                //Update conversation property
                conversation.lastMessageAt = lastMessageAt

                //Add or replace updated conversation
                addOrReplace(conversation)
            }
            return@withContext
        }

    override suspend fun updatePreview(
        conversationId: String,
        preview: KusConversationPreview
    ) = withContext(defaultDispatcher) {
        // Only the preview changes. addOrReplace still applies the noHistory removal rule.
        val conversationResult = getConversation(conversationId)
        if (conversationResult is KusResult.Success) {
            val conversation = conversationResult.data
            //Update conversation property
            conversation.preview = preview

            //Add or replace updated conversation
            addOrReplace(conversation)
        }
        return@withContext
    }

    override suspend fun updateUnreadCount(conversationId: String, unreadCount: Int) =
        withContext(defaultDispatcher) {
            val conversationResult = getConversation(conversationId)
            if (conversationResult is KusResult.Success) {
                val conversation = conversationResult.data
                //Update conversation property
                conversation.unreadMessageCount = unreadCount

                //Add or replace updated conversation
                addOrReplace(conversation)
            }
            return@withContext
        }
    // endregion
}
