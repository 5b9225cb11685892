/*
 * Drives the chat screen end to end against the StandIn. A conversation is created through the
 * provider and opened through Dranebex; each test then acts on the views or on the StandIn and
 * waits for the other side to change. Helpers open KusMainActivity from the intent the SDK
 * started, find KusChatFragment anywhere in the fragment tree, read the message texts shown in
 * rv_chat, and type and send text.
 */
package com.dranebex.ui.ui.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.chat.KusChatMessageDirection
import com.dranebex.core.models.chat.KusConversation
import com.dranebex.testing.AppTest
import com.dranebex.testing.waitUntil
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.ui.ui.chat.mll.KusMLLBottomSheet
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KusChatFragmentTest : AppTest() {
    /**
     * Set by openedChat and read by find, so find needs openedChat to have run first.
     */
    private lateinit var activity: FragmentActivity

    @Test
    fun openConversationWithIdOpensTheChatOfThatConversation() {
        val chat = openChat(customerConversation("Where is my order?"))
        assertEquals(listOf("Where is my order?"), shownMessages(chat))
    }

    @Test
    fun startNewConversationCreatesItOnTheFirstMessageAndAnswersTheCaller() {
        var answer: KusResult<KusConversation>? = null
        Dranebex.getInstance().startNewConversation(
            KusInitialMessage("Ask us anything.", KusChatMessageDirection.AGENT), title = "Order help"
        ) { answer = it }
        // answer is awaited only after send, because the callback is expected to fire once the
        // first message creates the conversation.
        val chat = openedChat()
        send(chat, "hello")
        waitUntil { answer != null }
        val created = standIn.conversations.single()
        // The StandIn must hold exactly one conversation. Its messages must be the initial agent
        // message followed by the customer's, in that order.
        assertEquals(created.id, answer!!.dataOrNull!!.id)
        assertEquals("Order help", created.title)
        assertEquals(listOf("Ask us anything.", "hello"), standIn.messages(created.id).map { it.body })
        // The pending new-conversation entry must be gone once the conversation exists.
        assertTrue(Dranebex.openNewConversationMap.isEmpty())
        waitUntil { shownMessages(chat).contains("hello") }
    }

    @Test
    fun anAgentsReplyAppearsInTheList() {
        val conversation = customerConversation("Where is my order?")
        val chat = openChat(conversation)
        standIn.agentReply(conversation.id, "It ships today.", standIn.createAgent("Ada"))
        // Compares the whole list, so the reply must come after the customer's message and nothing
        // else may show.
        waitUntil { shownMessages(chat) == listOf("Where is my order?", "It ships today.") }
    }

    @Test
    fun theAgentsTypingShowsAndHidesTheIndicator() {
        val conversation = customerConversation("Where is my order?")
        val chat = openChat(conversation)
        val agent = standIn.createAgent("Ada")
        val indicator = chat.findViewById<View>(R.id.typing_indicator)
        standIn.agentTyping(conversation.id, agent, started = true)
        waitUntil { indicator.visibility == View.VISIBLE }
        standIn.agentTyping(conversation.id, agent, started = false)
        waitUntil { indicator.visibility == View.GONE }
    }

    @Test
    fun aSatisfactionAnswerIsSubmitted() {
        val conversation = customerConversation("Where is my order?")
        val chat = openChat(conversation)
        standIn.requestSatisfaction(conversation.id)
        val ratings = chat.findViewById<View>(R.id.satisfaction_ratings)
        waitUntil { chat.findViewById<View>(R.id.satisfaction).visibility == View.VISIBLE }
        // Ratings are RadioButtons found by an Int tag; tag 4 must reach the StandIn as rating 4.
        ratings.findViewWithTag<RadioButton>(4).performClick()
        chat.findViewById<EditText>(R.id.satisfaction_comment).setText("Quick answer")
        chat.findViewById<View>(R.id.submit_satisfaction).performClick()
        waitUntil { standIn.satisfactionResponses.single().rating == 4 }
        // Checks the comment only as text somewhere inside answers, not its place in the array.
        assertTrue(standIn.satisfactionResponses.single().answers.toString().contains("Quick answer"))
        val prompt = chat.findViewById<TextView>(R.id.satisfaction_prompt)
        waitUntil { prompt.text == app.getString(R.string.kus_chat_satisfaction_thanks) }
        standIn.agentReply(conversation.id, "Thanks for rating us", standIn.createAgent("Ada"))
        waitUntil { "Thanks for rating us" in shownMessages(chat) }
        // A later agent reply must not reset the prompt away from the thanks text.
        assertEquals(app.getString(R.string.kus_chat_satisfaction_thanks), prompt.text)
    }

    @Test
    fun aChoiceInTheMultiLevelListIsSent() {
        val conversation = customerConversation("I need help")
        val chat = openChat(conversation)
        // Publishes the agent event straight on the conversation channel. Its included mll
        // template holds the tree root, with billing (whose child is refund) and shipping.
        standIn.publish("${conversation.id}-conversation", mllMessage())
        var openMll: View? = null
        waitUntil {
            // open_mll is searched for inside the list rows, since the message row renders it.
            openMll = chat.findViewById<RecyclerView>(R.id.rv_chat).findViewById(R.id.open_mll)
            openMll?.visibility == View.VISIBLE
        }
        openMll!!.performClick()
        clickMllItem("Billing")
        clickMllItem("Refund")
        waitUntil { standIn.messages(conversation.id).any { it.body == "Refund" } }
        // The payload is the ids on the path from root to the chosen leaf, joined by dots: root,
        // billing and refund give root.billing.refund.
        assertEquals("root.billing.refund", standIn.messages(conversation.id).single { it.body == "Refund" }.payload)
    }

    @Test
    fun sendingWithAnEmptyFieldSendsNothing() {
        val conversation = customerConversation("Where is my order?")
        val chat = openChat(conversation)
        send(chat, "")
        // There is no change to wait for, so the looper is idled for about a second to give a
        // wrongly sent message time to show.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(listOf("Where is my order?"), shownMessages(chat))
        assertEquals(1, standIn.messages(conversation.id).size)
    }

    private fun customerConversation(text: String): KusConversation = runBlocking {
        // The title is fixed and text goes in as the opening message; first is the conversation
        // taken from the returned pair.
        provider.createConversation("Order", listOf(text), null)
    }.dataOrNull!!.first

    private fun openChat(conversation: KusConversation): View {
        Dranebex.getInstance().openConversationWithId(conversation.id) {}
        // Waits for at least one shown message, so callers can read the list straight away.
        return openedChat().also { chat -> waitUntil { shownMessages(chat).isNotEmpty() } }
    }

    private fun openedChat(): View {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // peekNextStartedActivity leaves the intent in place; nextStartedActivity then takes it to
        // build the activity.
        activity = Robolectric.buildActivity(KusMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var chat: Fragment? = null
        waitUntil { chat = find<KusChatFragment>(); chat?.view != null }
        return chat!!.requireView()
    }

    private inline fun <reified T : Fragment> find(): T? = allFragments(activity.supportFragmentManager.fragments)
        .filterIsInstance<T>().firstOrNull()

    /**
     * Depth-first: each fragment comes before its own children, so find returns the outermost
     * match.
     */
    private fun allFragments(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    private fun shownMessages(chat: View): List<String> {
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat)
        // Only attached rows are read, so messages scrolled off screen are not listed; rows
        // without a message view are skipped.
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.message)?.text?.toString()
        }
    }

    private fun send(chat: View, text: String) {
        chat.findViewById<EditText>(R.id.message_input).setText(text)
        chat.findViewById<View>(R.id.send).performClick()
    }

    private fun clickMllItem(name: String) {
        var item: View? = null
        waitUntil {
            val list = find<KusMLLBottomSheet>()?.dialog?.findViewById<RecyclerView>(R.id.rv_mll)
            // Matches a row of rv_mll in the bottom sheet's dialog by its exact text, retrying
            // until the sheet shows that level.
            item = list?.let { (0 until it.childCount).map(it::getChildAt) }
                ?.firstOrNull { (it as TextView).text == name }
            item != null
        }
        item!!.performClick()
    }

    private fun mllMessage(): String = """
        {"name": "agent-message-received",
         "data": {"type": "chat_message", "id": "mll-message", "attributes": {"body": "Pick a topic", "direction": "out",
           "createdAt": "2030-01-01T00:00:00.000Z"},
           "relationships": {"template": {"data": {"type": "template", "id": "mll-template"}}}},
         "included": [{"type": "template", "id": "mll-template", "attributes": {"templateType": "mll", "body": "Pick a topic",
           "actions": {"tree": {"id": "root", "displayName": "Topics", "children": [
             {"id": "billing", "displayName": "Billing", "children": [{"id": "refund", "displayName": "Refund"}]},
             {"id": "shipping", "displayName": "Shipping"}]}}}}]}
    """.trimIndent()
}
