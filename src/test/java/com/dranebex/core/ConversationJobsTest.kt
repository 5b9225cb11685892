/*
 * Exercises the chat provider through whole conversations. The tests cover sending messages with
 * attachments, paging history, custom fields, unread counts, ending a conversation, satisfaction
 * forms and typing events. startConversation also registers a listener that appends every received
 * message, typing status and satisfaction event to events. Effects on the server side are checked
 * on standIn's recorded state. Events pushed from standIn arrive on other threads, so those tests
 * poll with waitUntil before asserting.
 */
package com.dranebex.core

import com.dranebex.core.exception.KusConversationClosedException
import com.dranebex.core.listeners.KusChatListener
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessage
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.core.models.chat.KusCsatAnswer
import com.dranebex.core.models.chat.KusSatisfaction
import com.dranebex.core.models.chat.KusSatisfactionNetworkPostBody
import com.dranebex.core.models.chat.KusTypingIndicator
import com.dranebex.core.models.chat.KusTypingStatus
import com.dranebex.core.models.chat.KusUploadAttachment
import com.dranebex.testing.AppTest
import com.dranebex.testing.settle
import com.dranebex.testing.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class ConversationJobsTest : AppTest() {
    /**
     * Listener callbacks append from other threads while the test thread reads, which a
     * copy-on-write list allows without locking.
     */
    private val events = CopyOnWriteArrayList<Any>()

    private fun startConversation(): KusConversation {
        provider.addChatListener(object : KusChatListener {
            override fun onChatMessageReceived(conversationId: String, chatMessage: KusChatMessage) { events += chatMessage }
            override fun onAgentIsTyping(conversationId: String, typingIndicator: KusTypingIndicator) { events += typingIndicator.status }
            override fun onSatisfactionEventReceived(conversationId: String, satisfaction: KusSatisfaction) { events += satisfaction }
        })
        // The result is a pair whose first element is the conversation; dataOrNull!! makes a
        // failed creation fail the test at once.
        return runBlocking { provider.createConversation("Order 42", listOf("Where is my order?"), null) }.dataOrNull!!.first
    }

    @Test
    fun messagesAreSentAndReadBack() = runBlocking {
        val conversation = startConversation()
        // The size 5 matches the five bytes of "hello".
        val receipt = KusUploadAttachment("receipt.txt", 5, "text/plain", null, "hello".toByteArray())
        val second = provider.sendMessageWithAttachments("Here is the receipt", null, listOf(receipt), conversation.id)
        assertEquals("receipt.txt", second.dataOrNull?.attachments?.single()?.name)
        // The bytes standIn received must equal the bytes sent.
        assertEquals("hello", String(standIn.attachments.single().bytes!!))

        // Page 1 with size 100 holds both messages, oldest first.
        val recent = provider.fetchChatMessages(conversation.id, 1, 100).dataOrNull!!
        assertEquals(listOf("Where is my order?", "Here is the receipt"), recent.map { (it as KusChatMessage).body })
        // Only messages created before the second message's createdAt come back, which leaves just
        // the opening message.
        val older = provider.getChatMessagesBeforeTimestamp(conversation.id, second.dataOrNull!!.createdAt, 100).dataOrNull!!
        assertEquals(listOf("Where is my order?"), older.map { (it as KusChatMessage).body })

        assertEquals(KusResult.Success(true), provider.describeConversation(conversation.id, mapOf("orderId" to "42")))
        // The custom fields are stored as JSON on the conversation, and each value can be read
        // back by its key.
        assertEquals("42", standIn.conversations.single().custom.get("orderId").asString)
    }

    @Test
    fun agentReplyIsUnreadUntilMarkedRead() {
        val conversation = startConversation()
        runBlocking { provider.subscribeToTypingStatus(conversation.id) }
        // Waits until standIn lists the conversation's "-shared" channel, so the agent reply below
        // is sent after the subscription change has taken effect.
        waitUntil { standIn.subscriptions.values.any { "${conversation.id}-shared" in it } }
        val agentMessage = standIn.agentReply(conversation.id, "It ships today", standIn.createAgent("Sam"))
        waitUntil { events.any { it is KusChatMessage && it.body == "It ships today" } && provider.observeUnreadCount().value == 1 }
        // The long poll that the subscription change stopped is retried with its older cursor.
        settle(3_500)
        // Still 1 after the retried poll, so the retry doesn't count the same reply twice.
        assertEquals(1, provider.observeUnreadCount().value)
        assertEquals("Sam", events.filterIsInstance<KusChatMessage>().single { it.body == "It ships today" }.sentByUser?.displayName)
        // Receiving the reply is enough to mark it delivered; the test makes no call for that.
        waitUntil { agentMessage in standIn.deliveredMarks }

        // markRead both brings the unread count to zero and records a read mark at standIn.
        runBlocking { provider.markRead(conversation.id, listOf(agentMessage)) }
        waitUntil { provider.observeUnreadCount().value == 0 }
        assertTrue(agentMessage in standIn.readMarks)
    }

    @Test
    fun endedConversationRefusesMessages() = runBlocking {
        val conversation = startConversation()
        val other = provider.createConversation("Order 43", listOf("And this one?"), null).dataOrNull!!.first
        // Both conversations must be active before one is ended, so the next wait shows that
        // ending removes only that one.
        waitUntil { provider.observeActiveConversationIds().value == setOf(conversation.id, other.id) }
        assertTrue(provider.endConversation(conversation.id).dataOrNull!!.isConversationClosed)
        waitUntil { provider.observeActiveConversationIds().value == setOf(other.id) }
        // Sending to an ended conversation returns an Error result wrapping
        // KusConversationClosedException; nothing is thrown.
        val refused = provider.sendMessageWithAttachments("Hello?", null, emptyList(), conversation.id)
        assertTrue((refused as KusResult.Error).exception is KusConversationClosedException)
    }

    @Test
    fun satisfactionAnswerIsStored() {
        val conversation = startConversation()
        standIn.requestSatisfaction(conversation.id)
        waitUntil { events.any { it is KusSatisfaction } }
        val answer = KusCsatAnswer("csat-q1", "Anything we could do better?", answer = "Faster replies")
        val result = runBlocking {
            // Rating 4 with one free-text answer; the result must echo the rating, and standIn
            // must store it.
            provider.submitSatisfactionForm(conversation.id, KusSatisfactionNetworkPostBody(4, listOf(answer)), null)
        }
        assertEquals(4, result.dataOrNull?.response?.rating)
        val stored = standIn.satisfactionResponses.single()
        assertEquals(4, stored.rating)
        // Answers are stored as JSON objects, so the text is read back under the "answer" key.
        assertEquals("Faster replies", stored.answers[0].asJsonObject.get("answer").asString)
    }

    @Test
    fun agentTypingReachesTheListener() {
        val conversation = startConversation()
        val agent = standIn.createAgent("Sam")
        standIn.agentTyping(conversation.id, agent, started = true)
        // Start and end arrive as separate events; each wait looks for its own status in events.
        waitUntil { KusTypingStatus.USER_TYPING_STARTED in events }
        standIn.agentTyping(conversation.id, agent, started = false)
        waitUntil { KusTypingStatus.USER_TYPING_ENDED in events }
    }
}
