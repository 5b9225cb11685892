/*
 * Checks the knowledge base screens against the StandIn's articles. It covers the home list, a
 * sub-category's list, and search with and without hits. It also opens one article by id, through
 * the React Native module and through Dranebex. openSupport runs a call that starts
 * KusMainActivity and builds that activity from the started intent; rows reads a list once it
 * stops changing.
 */
package com.dranebex.ui.ui.kb

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusPreferredView
import com.dranebex.core.models.KusResult
import com.dranebex.core.models.kb.KusKbArticle
import com.dranebex.testing.AppTest
import com.dranebex.testing.waitUntil
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.tornenor.kyte.dranebex.DranebexSDKModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KusKbScreensTest : AppTest() {
    private fun openSupport(call: () -> Unit): Activity {
        call()
        return Robolectric.buildActivity(KusMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun openKnowledgeBase() = openSupport { Dranebex.getInstance().open(KusPreferredView.KNOWLEDGE_BASE_HOME) }

    /** The rows the list shows once they stop changing; a category row gives its title. */
    private fun rows(activity: Activity, id: Int = R.id.rv_kb_category): List<String> {
        fun texts() = activity.findViewById<RecyclerView>(id)?.let { list ->
            (0 until list.childCount).map { i ->
                val row = list.getChildAt(i)
                (row.findViewById<TextView>(R.id.kus_category_title) ?: row as TextView).text.toString()
            }
        }.orEmpty()
        var shown = emptyList<String>()
        // The wait ends once two reads in a row give the same non-empty list. shown keeps the
        // previous read, so a list that is still filling does not end the wait early.
        waitUntil { texts().let { now -> (now.isNotEmpty() && now == shown).also { shown = now } } }
        return shown
    }

    @Test
    fun kbTabShowsSubCategoriesThenArticlesInPositionOrder() {
        val activity = openKnowledgeBase()
        // List equality is positional, so this also checks that sub-categories come before
        // articles.
        assertEquals(listOf("Orders and billing", "Getting started", "Contact support", "Create your account"), rows(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.kus_bottom_navigation_view).visibility)
    }

    @Test
    fun subCategoryListsItsPublishedArticles() {
        val activity = openKnowledgeBase()
        // Called only to wait for the list to fill before its first adapter item is clicked.
        rows(activity)
        activity.findViewById<RecyclerView>(R.id.rv_kb_category).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.findViewById<Toolbar>(R.id.toolbar).title == "Orders and billing" }
        assertEquals(listOf("Track an order", "Request a refund"), rows(activity))
    }

    @Test
    fun searchFindsArticlesHoldingTheWordOrShowsTheEmptyView() {
        val activity = openKnowledgeBase()
        rows(activity)
        // Fires the kb_search menu item as a tap would; the search bar must then hold focus.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.kb_search, 0)
        waitUntil { activity.findViewById<SearchView>(R.id.search_bar) != null }
        val searchBar = activity.findViewById<SearchView>(R.id.search_bar)
        assertTrue(searchBar.hasFocus())
        searchBar.setQuery("tap", true)
        // setQuery with submit true runs the search; the expected list is positional, so the order
        // of results is checked too.
        assertEquals(listOf("Create your account", "Reset your password", "Request a refund"), rows(activity, R.id.rv_search_articles))

        searchBar.setQuery("zebra", true)
        waitUntil { activity.findViewById<View>(R.id.empty_search_view).visibility == View.VISIBLE }
        // With no hits the list must be GONE, not just empty, while the empty view shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_search_articles).visibility)
    }

    @Test
    fun openArticleShowsItsTitleAndContent() {
        val activity = openSupport { DranebexSDKModule(ReactApplicationContext(app)).openArticle("a00000000000000000000002") }
        waitUntil { activity.findViewById<TextView?>(R.id.article_title)?.text?.isNotEmpty() == true }
        assertEquals("Reset your password", activity.findViewById<TextView>(R.id.article_title).text.toString())
        assertEquals(
            "${DranebexCore.kbBaseUrl()}/en_us/embed/articles/reset-your-password-p7d2x9",
            shadowOf(activity.findViewById<WebView>(R.id.article_web_view)).lastLoadedUrl
        )

        var answer: KusResult<KusKbArticle>? = null
        // The callback result of openKbArticle is checked apart from the screen, so both ways of
        // opening the article are covered.
        Dranebex.getInstance().openKbArticle("a00000000000000000000002") { answer = it }
        waitUntil { answer != null }
        assertEquals("Reset your password", answer!!.dataOrNull?.title)
    }
}
