/*
 * Caches the customer's conversations, the unread count of each and the ids of the active ones,
 * and keeps them in step with the chat API. Network methods switch to ioDispatcher. They catch and
 * log exceptions and return KusResult.Error, or only log when they return Unit. On success they
 * write into the caches through addOrReplace and setActive. Unread and active state each live in a
 * concurrent collection that is the source of truth, plus a LiveData snapshot. Every change to a
 * collection is followed by postUnreadCount or postActiveIds, so observers get the new total or a
 * fresh copy.
 */
package com.dranebex.core.repository.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusObjectBaseModel
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusActiveAssistant
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationCreateNetworkPostBody
import com.dranebex.core.models.chat.KusConversationEndNetworkPostBody
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.network.api.KusClientChatApi
import com.dranebex.core.network.services.KusPubnubApi
import com.dranebex.core.utils.log.KusLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the customer's conversations seen so far, the unread count of each and the ids of the
 * open ones. The bodies of several members are in the KusConversationRepositoryImpl*.kt files.
 */
internal class KusConversationRepositoryImpl(
    internal val service: KusClientChatApi,
    internal val pubnubService: KusPubnubApi,
    internal val userRepository: KusUserRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : KusConversationRepository {

    /**
     * Kept in order of first arrival; a replacement keeps its slot. Copy-on-write lets readers
     * iterate while coroutines on other threads write.
     */
    internal val _conversations = CopyOnWriteArrayList<KusConversation>()
    /**
     * Maps a conversation id to its unread count; a missing id counts as zero.
     */
    private val unreadCounts = ConcurrentHashMap<String, Int>()
    /**
     * The total over unreadCounts. It is set with postValue so any thread can update it.
     */
    private val unreadCount = MutableLiveData(0)
    private val activeIds = ConcurrentHashMap.newKeySet<String>()
    /**
     * Observers receive copies of activeIds, so later changes to the set never alter a value they
     * already hold.
     */
    private val activeConversationIds = MutableLiveData<Set<String>>(emptySet())

    internal fun getUnreadCountForConversation(conversationId: String): Int = unreadCounts[conversationId] ?: 0

    /**
     * The sum is recomputed from the whole map each time, e.g. {a: 2, b: 3} posts 5.
     */
    private fun postUnreadCount() = unreadCount.postValue(unreadCounts.values.sum())

    private fun postActiveIds() = activeConversationIds.postValue(activeIds.toSet())

    private fun setActive(conversationId: String, active: Boolean) {
        if (active) activeIds.add(conversationId) else activeIds.remove(conversationId)
        postActiveIds()
    }

    override fun observeActiveConversationIds(): LiveData<Set<String>> = activeConversationIds

    override fun observeUnreadCount(): LiveData<Int> = unreadCount

    /**
     * Reads only the first page of up to 100 active conversations. It replaces the whole set on
     * success and leaves it untouched on failure.
     */
    override suspend fun fetchActiveConversationIds(customerId: String?) = withContext(ioDispatcher) {
        try {
            val conversations = service.getActiveConversations(page = 1, pageSize = 100)
            activeIds.clear()
            activeIds.addAll(conversations.map { it.id })
            postActiveIds()
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching active conversations", e)
        }
    }

    /**
     * Posts 0 and an empty set. postValue is asynchronous, so observers may see the old values
     * briefly.
     */
    override fun clear() {
        _conversations.clear()
        unreadCounts.clear()
        unreadCount.postValue(0)
        activeIds.clear()
        postActiveIds()
    }

    override suspend fun transformConversation(conversation: KusConversation): KusConversation =
        transformConversationBody(conversation)

    override suspend fun getConversation(conversationId: String): KusResult<KusConversation> =
        withContext(ioDispatcher) {
            // The cache is updated only on success; an Error result leaves it as it was.
            getConversationBody(conversationId).also { it.dataOrNull?.let { conversation -> addOrReplace(conversation) } }
        }

    override suspend fun markRead(conversationId: String, ids: List<String>?) = withContext(ioDispatcher) {
        try {
            // The server is called only for a non-empty id list, joined with commas, e.g. ["m1",
            // "m2"] becomes "m1,m2". The local count is zeroed either way. If the call throws, the
            // local state is left unchanged.
            if (!ids.isNullOrEmpty()) service.markAsRead(conversationId, ids.joinToString(","))
            unreadCounts[conversationId] = 0
            _conversations.firstOrNull { it.id == conversationId }?.unreadMessageCount = 0
            postUnreadCount()
        } catch (e: Exception) {
            KusLog.kusLogError("Error while marking messages read", e)
        }
    }

    /**
     * Null is ignored. A conversation with a known id replaces the old one in place, and a new one
     * is appended.
     */
    override suspend fun addOrReplace(destConversation: KusConversation?) {
        val conversation = destConversation ?: return
        val index = _conversations.indexOfFirst { it.id == conversation.id }
        if (index >= 0) _conversations[index] = conversation else _conversations.add(conversation)
    }

    /**
     * An ended conversation stays in the cache but leaves the active set.
     */
    override suspend fun markConversationEnded(endedConversation: KusConversation?) {
        val conversation = endedConversation ?: return
        addOrReplace(conversation)
        setActive(conversation.id, false)
    }

    /**
     * A deleted conversation also stays in the list, but its unread entry is removed, so it no
     * longer adds to the posted total.
     */
    override suspend fun markConversationDeleted(deletedConversation: KusConversation?) {
        val conversation = deletedConversation ?: return
        addOrReplace(conversation)
        setActive(conversation.id, false)
        unreadCounts.remove(conversation.id)
        postUnreadCount()
    }

    override fun incrementUnreadCountInMap(conversationId: String?): Int {
        val id = conversationId ?: return 0
        // merge starts a missing id at 1 and adds 1 otherwise, e.g. 2 becomes 3, and returns the
        // new count. A null id changes nothing and returns 0.
        val count = unreadCounts.merge(id, 1, Int::plus) ?: 0
        postUnreadCount()
        return count
    }

    override suspend fun fetchConversation(conversationId: String): KusResult<KusConversation> =
        withContext(ioDispatcher) {
            fetchConversationBody(conversationId).also { it.dataOrNull?.let { conversation -> addOrReplace(conversation) } }
        }

    override suspend fun createConversation(
        initialMessage: String,
        customerId: String?,
        channel: String,
        attributes: Map<String, Any?>?
    ): KusResult<KusConversation> = withContext(ioDispatcher) {
        try {
            val options = DranebexCore.dranebexOptions
            // An assistant id is sent only when chatActiveAssistant is a WithId; any other kind
            // sends none. Null attribute values are dropped.
            val body = KusConversationCreateNetworkPostBody(
                title = initialMessage,
                assistant = (options?.chatActiveAssistant as? KusActiveAssistant.WithId)?.id,
                brand = options?.brandId,
                custom = attributes?.filterNotNullValues()
            )
            // The created conversation is cached and marked active before the result is returned.
            val conversation = transformConversation(service.createConversation(body))
            addOrReplace(conversation)
            setActive(conversation.id, true)
            KusResult.Success(conversation)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while creating a conversation on $channel", e)
            KusResult.Error(e)
        }
    }

    override suspend fun endConversation(conversationId: String): KusResult<KusConversation> =
        withContext(ioDispatcher) {
            try {
                val conversation = transformConversation(
                    service.endConversation(conversationId, KusConversationEndNetworkPostBody(lockReason = "customer"))
                )
                markConversationEnded(conversation)
                KusResult.Success(conversation)
            } catch (e: Exception) {
                KusLog.kusLogError("Error while ending conversation $conversationId", e)
                KusResult.Error(e)
            }
        }

    /**
     * Reopening sends no request of its own. It fetches the conversation again and marks it active
     * only when the fetch succeeds.
     */
    override suspend fun reopenConversation(conversationId: String): KusResult<KusConversation> =
        fetchConversation(conversationId).also { result ->
            result.dataOrNull?.let { setActive(it.id, true) }
        }

    override suspend fun describeConversation(
        conversationId: String,
        attributes: Map<String, Any?>?
    ): KusResult<KusObjectBaseModel> = withContext(ioDispatcher) {
        // Null attributes become an empty map, and null values are dropped before the call.
        describeConversationBody(conversationId, attributes.orEmpty().filterNotNullValues())
    }

    /**
     * The server's map replaces the local one completely. A conversation it leaves out then reads
     * as 0 through getUnreadCountForConversation.
     */
    override suspend fun fetchUnreadCount(): KusResult<Map<String, Int>> = withContext(ioDispatcher) {
        try {
            val unreads = service.getSessionStats().sessionsWithUnreads.orEmpty()
            unreadCounts.clear()
            unreadCounts.putAll(unreads)
            postUnreadCount()
            KusResult.Success(unreads)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching unread counts", e)
            KusResult.Error(e)
        }
    }

    override suspend fun fetchConversations(
        limit: Int,
        page: Int,
        searchQuery: String?
    ): KusResult<List<KusConversation>> = withContext(ioDispatcher) {
        try {
            // Each conversation is transformed and cached in the order of the page.
            val conversations = service.getAllConversations(page = page, pageSize = limit)
                .map { transformConversation(it).also { conversation -> addOrReplace(conversation) } }
            KusResult.Success(conversations)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching conversations", e)
            KusResult.Error(e)
        }
    }

    /**
     * formId is the satisfaction response the answer is for; without it the conversation's
     * response is asked for first.
     */
    override suspend fun submitSatisfactionForm(
        conversationId: String,
        body: KusSatisfactionNetworkPostBody,
        formId: String?
    ): KusResult<KusSatisfaction> = withContext(ioDispatcher) {
        try {
            // getSatisfactionForm is called only when formId is null. Its failures and those of
            // the submit are both caught here.
            submitSatisfactionFormBody(formId ?: service.getSatisfactionForm(conversationId).id, body)
        } catch (e: Exception) {
            KusLog.kusLogError("Error while fetching the satisfaction form of $conversationId", e)
            KusResult.Error(e)
        }
    }

    /**
     * E.g. {a: 1, b: null} becomes {a: 1}.
     */
    private fun Map<String, Any?>.filterNotNullValues(): Map<String, Any> =
        mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
}
