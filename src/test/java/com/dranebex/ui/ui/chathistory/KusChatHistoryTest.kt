/*
 * Checks the conversation list that support opens through the React Native module. Conversations
 * are made through the provider and support is then presented. The rows, the tab bar and the
 * navigation to the chat are read off KusMainActivity.
 */
package com.dranebex.ui.ui.chathistory

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.testing.AppTest
import com.dranebex.testing.settle
import com.dranebex.testing.waitUntil
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornenor.kyte.dranebex.DranebexSDKModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KusChatHistoryTest : AppTest() {
    /** Conversations the customer started, each with one message, oldest first (their realtime events handled). */
    private fun startConversations(vararg texts: String): List<String> = texts.map { text ->
        runBlocking {
            // No opening message list is passed; the text is sent separately, so each conversation
            // ends up with exactly one message.
            val id = provider.createConversation(text, null, null).dataOrNull!!.first.id
            provider.sendMessageWithAttachments(text, null, emptyList(), id)
            id
        }
    }.also { settle(1000) }

    private fun presentSupport(rows: Int): KusMainActivity {
        DranebexSDKModule(ReactApplicationContext(app)).presentSupport()
        val activity = Robolectric.buildActivity(KusMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits until exactly rows rows are attached; any other count never ends the wait and it
        // times out.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv_conversation)?.childCount == rows }
        return activity
    }

    private fun KusMainActivity.rows() = findViewById<RecyclerView>(R.id.rv_conversation).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun presentSupportShowsTheConversationsNewestFirst() {
        startConversations("first question", "second question")

        val activity = presentSupport(rows = 2)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.kus_bottom_navigation_view).visibility)
        assertEquals(
            standIn.conversations.sortedByDescending { it.lastMessageAt }.map { it.preview },
            activity.rows().map { it.findViewById<TextView>(R.id.preview).text.toString() }
        )
    }

    @Test
    fun tappingAConversationOpensTheChatWithItsId() {
        val (first, _) = startConversations("first question", "second question")
        val activity = presentSupport(rows = 2)

        // Rows are newest first, so the last row is the first conversation started; its id must
        // reach the chat destination as conversationId.
        activity.rows().last().performClick()

        val navController = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
        waitUntil { navController.currentDestination?.id == R.id.kus_chat_dest }
        assertEquals(first, navController.currentBackStackEntry?.arguments?.getString("conversationId"))
    }

    @Test
    fun anUnreadAgentMessageShowsTheBadgeOnTheChatTab() {
        val (conversation) = startConversations("a question")
        val activity = presentSupport(rows = 1)
        val tabs = activity.findViewById<BottomNavigationView>(R.id.kus_bottom_navigation_view)

        standIn.agentReply(conversation, "an answer", standIn.createAgent("Ana Agent"))

        // Comparing with true also handles a missing badge, where getBadge gives null.
        waitUntil { tabs.getBadge(R.id.kus_nav_chat)?.isVisible == true }
    }
}
