/*
 * Fan-out point for chat events: it implements KusChatListener itself and relays every call to
 * each listener it holds. The same instance is handed to the chat provider and the realtime
 * listener, which links the listeners added through one to the events raised by the other.
 * Listeners can be added and removed from any thread, even during dispatch.
 */
package com.dranebex.core.listeners

import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusUser
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands every event to each listener added, in the order they were added.
 */
internal class KusListenerManagerImpl : KusChatListener {
    /**
     * Iterates in insertion order over a snapshot. A listener added twice (equal by equals) is
     * held once, and changes made during dispatch do not disturb the current pass.
     */
    private val listeners = CopyOnWriteArraySet<KusChatListener>()

    /**
     * Adding a listener that is already held changes nothing.
     */
    fun addChatListener(listener: KusChatListener) {
        listeners.add(listener)
    }

    /**
     * Removing a listener that is not held changes nothing.
     */
    fun removeChatListener(listener: KusChatListener) {
        listeners.remove(listener)
    }

    /**
     * After this, events are dropped until a listener is added again.
     */
    fun removeAllListeners() {
        listeners.clear()
    }

    /**
     * Every relay calls listeners one by one on the caller's thread; if one throws, later
     * listeners miss that event.
     */
    override fun onAgentIsTyping(conversationId: String, typingIndicator: KusTypingIndicator) =
        listeners.forEach { it.onAgentIsTyping(conversationId, typingIndicator) }

    override fun onAgentJoined(conversationId: String, agent: KusUser) =
        listeners.forEach { it.onAgentJoined(conversationId, agent) }

    override fun onAssistantEnded(conversation: KusConversation) =
        listeners.forEach { it.onAssistantEnded(conversation) }

    override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) =
        listeners.forEach { it.onChatMessageReceived(conversationId, chatMessage) }

    override fun onConversationCreated(conversation: KusConversation) =
        listeners.forEach { it.onConversationCreated(conversation) }

    override fun onConversationDeleted(conversation: KusConversation) =
        listeners.forEach { it.onConversationDeleted(conversation) }

    override fun onConversationEnded(conversation: KusConversation) =
        listeners.forEach { it.onConversationEnded(conversation) }

    override fun onConversationLastMessageAtChanged(conversationId: String, lastMessageAt: Long) =
        listeners.forEach { it.onConversationLastMessageAtChanged(conversationId, lastMessageAt) }

    override fun onConversationMerged(source: KusConversation, target: KusConversation) =
        listeners.forEach { it.onConversationMerged(source, target) }

    override fun onConversationUnended(conversation: KusConversation) =
        listeners.forEach { it.onConversationUnended(conversation) }

    override fun onCustomerDeleted() = listeners.forEach { it.onCustomerDeleted() }

    override fun onCustomerMerged(customerId: String) = listeners.forEach { it.onCustomerMerged(customerId) }

    override fun onPreviewChanged(conversationId: String, preview: KusConversationPreview) =
        listeners.forEach { it.onPreviewChanged(conversationId, preview) }

    override fun onSatisfactionEventReceived(conversationId: String, satisfaction: KusSatisfaction) =
        listeners.forEach { it.onSatisfactionEventReceived(conversationId, satisfaction) }

    override fun onUnreadCountChange(conversationId: String, unreadCount: Int) =
        listeners.forEach { it.onUnreadCountChange(conversationId, unreadCount) }
}
