/*
 * Callback interface for chat events, one method per kind of event. Every method has an empty
 * default body, so an implementer overrides only the events it handles and ignores the rest.
 * KusListenerManagerImpl implements it itself and passes each call on to the listeners it holds.
 */
package com.dranebex.core.listeners

import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusUser

/**
 * Chat events, as they arrive in real time. A listener overrides the ones it needs.
 */
interface KusChatListener {
    /**
     * Each default does nothing, so adding an event here does not break existing listeners.
     */
    fun onAgentIsTyping(conversationId: String, typingIndicator: KusTypingIndicator) {}
    fun onAgentJoined(conversationId: String, agent: KusUser) {}
    fun onAssistantEnded(conversation: KusConversation) {}
    fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {}
    fun onConversationCreated(conversation: KusConversation) {}
    fun onConversationDeleted(conversation: KusConversation) {}
    fun onConversationEnded(conversation: KusConversation) {}
    fun onConversationLastMessageAtChanged(conversationId: String, lastMessageAt: Long) {}
    fun onConversationMerged(source: KusConversation, target: KusConversation) {}
    fun onConversationUnended(conversation: KusConversation) {}
    fun onCustomerDeleted() {}
    fun onCustomerMerged(customerId: String) {}
    fun onPreviewChanged(conversationId: String, preview: KusConversationPreview) {}
    fun onSatisfactionEventReceived(conversationId: String, satisfaction: KusSatisfaction) {}
    fun onUnreadCountChange(conversationId: String, unreadCount: Int) {}
}
