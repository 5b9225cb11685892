package com.dranebex.ui.ui.kb

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusPreferredView
import com.dranebex.ui.Dranebex
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.tornenor.kyte.dranebex.DranebexSDKModule
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp")
class KusKbScreensTest {

    /** The stand-in starts before the app (lazy here), so the app's clients trust it and go through it. */
    @Before
    fun startApp() {
        // The org of the app's API key (app_settings.xml).
        if (standIn == null) standIn = StandIn("5f3c9b2e8a1d4c0012345678", "kyte", kbJson()).start()
        RuntimeEnvironment.getApplication()
        waitFor { runCatching { Dranebex.getInstance() }.isSuccess }
    }

    @Test
    fun kbShowsRootSubCategoriesThenArticlesInPositionOrder() {
        val activity = openSupport { Dranebex.getInstance().open(KusPreferredView.KB_ONLY) }

        assertEquals(listOf("Orders and billing", "Getting started", "Contact support", "Create your account"), rows(activity))
    }

    @Test
    fun subCategoryListsItsArticles() {
        val activity = openSupport { Dranebex.getInstance().open(KusPreferredView.KB_ONLY) }
        rows(activity)
        list(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The unpublished "Download an invoice" is not served.
        waitFor { activity.findViewById<Toolbar>(R.id.toolbar).title == "Orders and billing" }
        assertEquals(listOf("Track an order", "Request a refund"), rows(activity))
    }

    @Test
    fun searchFindsArticlesHoldingTheWordOrShowsEmptyView() {
        val activity = openSupport { Dranebex.getInstance().open(KusPreferredView.KB_ONLY) }
        rows(activity)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.kb_search, 0)
        idle()

        val searchBar = activity.findViewById<SearchView>(R.id.search_bar)
        assertTrue(searchBar.hasFocus())
        searchBar.setQuery("tap", true)
        assertEquals(listOf("Create your account", "Reset your password", "Request a refund"), rows(activity, R.id.rv_search_articles))

        searchBar.setQuery("zebra", true)
        waitFor { activity.findViewById<View>(R.id.empty_search_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_search_articles).visibility)
    }

    @Test
    fun openArticleShowsItsTitleAndContent() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openSupport { DranebexSDKModule(ReactApplicationContext(app)).openArticle("a00000000000000000000002") }

        waitFor { activity.findViewById<TextView?>(R.id.article_title)?.text?.isNotEmpty() == true }
        assertEquals("Reset your password", activity.findViewById<TextView>(R.id.article_title).text.toString())
        assertEquals(
            "${DranebexCore.kbBaseUrl()}/en_us/embed/articles/reset-your-password-p7d2x9",
            shadowOf(activity.findViewById<WebView>(R.id.article_web_view)).lastLoadedUrl
        )
    }

    private fun openSupport(call: () -> Unit): Activity {
        call()
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(KusMainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(KusMainActivity::class.java, intent).setup().get()
    }

    private fun list(activity: Activity, id: Int = R.id.rv_kb_category) = activity.findViewById<RecyclerView>(id)

    /** The rows the list shows, once it shows any; a category row gives its title. */
    private fun rows(activity: Activity, id: Int = R.id.rv_kb_category): List<String> {
        fun texts() = list(activity, id)?.let { rv ->
            (0 until rv.childCount).map { i ->
                val row = rv.getChildAt(i)
                (row.findViewById<TextView>(R.id.kus_category_title) ?: row as TextView).text.toString()
            }
        }.orEmpty()
        var shown = emptyList<String>()
        waitFor { texts().let { now -> (now.isNotEmpty() && now == shown).also { shown = now } } }
        return shown
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(25)
        }
    }

    companion object {
        private var standIn: StandIn? = null

        /** The stand-in's knowledge base, with articles added to the root and the root's positions reordered. */
        private fun kbJson(): String {
            val kb = JsonParser.parseString(File("stubs/standin/kb.json").readText()).asJsonObject
            val root = kb.getAsJsonArray("categories")[0].asJsonObject
            root.add("categories", JsonArray().apply { add("c00000000000000000000002"); add("c00000000000000000000001") })
            root.add("articles", JsonArray().apply { add("a00000000000000000000003"); add("a00000000000000000000001") })
            return kb.toString()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIn() {
            standIn?.shutdown()
        }
    }
}
