/*
 * Receives chat events from the chat provider and passes them on to the UI conversation and
 * chat-message repositories, showing notifications for some of them. Most handlers start a
 * coroutine in a scope that runs on the main dispatcher under a supervisor job, so a failure in
 * one launched coroutine does not cancel the scope's other coroutines. Conversation-level changes
 * usually reach the conversation repository first; the message repository then refreshes only if
 * that conversation is the current one. The typing, customer-deleted and customer-merged handlers
 * call the repositories directly on the calling thread instead.
 */
package com.dranebex.ui.listeners

import android.content.Context
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusConversationPreview
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusUser
import com.dranebex.core.models.pubnub.KusPresenceEvent
import com.dranebex.core.providers.KusChatProvider
import com.dranebex.core.utils.log.KusLog
import com.dranebex.ui.Dranebex
import com.dranebex.ui.repository.KusUiChatMessageRepository
import com.dranebex.ui.repository.KusUiConversationRepository
import com.dranebex.ui.utils.helpers.KusNotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Listener for incoming events.
 */
internal class KusChatListenerImpl(
    private val conversationRepository: KusUiConversationRepository,
    private val chatMessageRepository: KusUiChatMessageRepository,
    val chatProvider: KusChatProvider,
    private val context: Context,
    private val job: Job = SupervisorJob(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
) : KusChatListener {

    /**
     * Shared by the assistant-ended, deleted, ended and unended handlers, so all four store the
     * whole conversation the same way. The conversation repository is written before the
     * current-conversation refresh within one coroutine.
     */
    private fun addOrReplace(conversation: KusConversation) {
        scope.launch {
            conversationRepository.addOrReplace(conversation)
            chatMessageRepository.updateIfCurrentConversation(conversation)
        }
    }


    /**
     * Runs directly on the caller's thread; no coroutine is launched.
     */
    override fun onAgentIsTyping(conversationId: String, typingIndicator: KusTypingIndicator) {
        chatMessageRepository.updateAgentTyping(conversationId, typingIndicator)
    }

    override fun onAgentJoined(conversationId: String, agent: KusUser) {
        KusLog.kusLogDebug("onAgentUpdate $conversationId $agent")
        scope.launch {
            // Only a Success result carries the updated conversation for the refresh; any other
            // result is dropped without logging.
            val result = conversationRepository.addAgent(conversationId, agent)
            if (result is KusResult.Success) {
                chatMessageRepository.updateIfCurrentConversation(result.data)
            }
        }
    }

    override fun onAssistantEnded(conversation: KusConversation) {
        KusLog.kusLogDebug("onConversationUpdated $conversation")
        addOrReplace(conversation)
    }

    /**
     * Only agent-sent messages are handled. The in-app notification appears only when the message
     * was not handled, has a sender user, and options are set with in-app notifications on. If
     * options are null, the coroutine returns without notifying.
     */
    override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) {
        scope.launch {
            // Messages from any other direction return before reaching the repository, so they are
            // neither stored nor shown as notifications.
            if (chatMessage.direction != KusChatMessageDirection.AGENT) {
                return@launch
            }
            val handled = chatMessageRepository.addOrIgnoreChatMessage(conversationId, chatMessage)
            if (!handled && chatMessage.sentByUser != null) {
                // Null options end the coroutine, so no notification can appear before the options
                // are set.
                val options = Dranebex.dranebexOptions ?: return@launch
                if (options.showInAppNotifications) {
                    KusNotificationService.showInAppNotification(chatMessage, context)
                }
            }
        }
    }

    /**
     * Only logs; nothing is stored on creation, so the conversation reaches the repositories only
     * through a later event.
     */
    override fun onConversationCreated(conversation: KusConversation) {
        KusLog.kusLogDebug("onConversationCreated $conversation")
    }

    override fun onConversationDeleted(conversation: KusConversation) {
        KusLog.kusLogDebug("onConversationDeleted $conversation")
        addOrReplace(conversation)
    }

    override fun onConversationEnded(conversation: KusConversation) {
        KusLog.kusLogDebug("onConversationEnded $conversation")
        addOrReplace(conversation)
    }

    override fun onConversationLastMessageAtChanged(conversationId: String, lastMessageAt: Long) {
        scope.launch {
            conversationRepository.updateLastMessageAt(conversationId, lastMessageAt)
        }
    }

    override fun onConversationMerged(source: KusConversation, target: KusConversation) {
        KusLog.kusLogDebug("onConversationMerged source: $source target: $target")
        // The message repository handles the merge before the conversation repository, and both
        // calls run in one coroutine.
        scope.launch {
            chatMessageRepository.onConversationMerged(source, target)
            conversationRepository.onConversationMerged(source, target)
        }
    }

    override fun onConversationUnended(conversation: KusConversation) {
        KusLog.kusLogDebug("onConversationUnended $conversation")
        addOrReplace(conversation)
    }

    /**
     * Runs synchronously: chat-message state is cleared first, then the conversation list is
     * cleared.
     */
    override fun onCustomerDeleted() {
        KusLog.kusLogDebug("onCustomerDeleted")
        chatMessageRepository.onCustomerDeleted()
        conversationRepository.clear()
    }

    override fun onCustomerMerged(customerId: String) {
        KusLog.kusLogDebug("onCustomerMerged $customerId")
        // The conversation list is cleared on every merge, but presence is set to ONLINE only
        // while the app is not in the background.
        conversationRepository.clear()
        if (!Dranebex.isBackground()) {
            chatProvider.sendPresenceActivity(KusPresenceEvent.ONLINE)
        }
    }

    override fun onPreviewChanged(conversationId: String, preview: KusConversationPreview) {
        scope.launch {
            conversationRepository.updatePreview(conversationId, preview)
        }
    }

    override fun onSatisfactionEventReceived(conversationId: String, satisfaction: KusSatisfaction) {
        KusLog.kusLogDebug("onSatisfactionEventReceived $satisfaction")
        scope.launch {
            // When the repository returns false, a satisfaction notification is shown instead,
            // with the organization as the sending user.
            val received = chatMessageRepository.onSatisfactionReceived(conversationId, satisfaction)
            if (!received) {
                val user = chatMessageRepository.getOrgAsUser()
                KusNotificationService.showSatisfactionNotification(conversationId, user, satisfaction, context)
            }
        }
    }

    /**
     * The unread count is handed over as given and is not changed here.
     */
    override fun onUnreadCountChange(conversationId: String, unreadCount: Int) {
        scope.launch {
            conversationRepository.updateUnreadCount(conversationId, unreadCount)
        }
    }
}
