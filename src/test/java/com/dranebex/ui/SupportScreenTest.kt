/*
 * Checks which screen support opens when a brand's chat settings rule chat out. Each test adds a
 * brand to the StandIn and makes it the override brand. It then opens support and expects a
 * disabled or an error fragment whose view is a single TextView with the expected text.
 */
package com.dranebex.ui

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.dranebex.testing.AppTest
import com.dranebex.testing.waitUntil
import com.dranebex.ui.activities.KusMainActivity
import com.dranebex.ui.ui.disabled.KusChatDisabledFragment
import com.dranebex.ui.ui.error.KusErrorFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SupportScreenTest : AppTest() {
    /** Opens the support screen as presentSupport does and returns the fragment it shows. */
    private fun presentSupport(): Fragment {
        Dranebex.getInstance().open()
        // open() only starts KusMainActivity through the app, so the intent is taken from the
        // shadow and the activity is built and set up by hand.
        val activity = Robolectric.buildActivity(KusMainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var shown: Fragment? = null
        waitUntil {
            val host = activity.supportFragmentManager.primaryNavigationFragment as? NavHostFragment
            // Prefers the nav host's primary fragment and falls back to its first child; the wait
            // ends only once that fragment has a view.
            shown = host?.childFragmentManager?.primaryNavigationFragment ?: host?.childFragmentManager?.fragments?.firstOrNull()
            shown?.view != null
        }
        return shown!!
    }

    @Test
    fun disabledChatShowsTheDisabledScreen() {
        standIn.addBrand("closed-brand", mapOf("enabled" to false))
        runBlocking { Dranebex.getInstance().overrideBrand("closed-brand") }
        val screen = presentSupport()
        assertEquals(KusChatDisabledFragment::class, screen::class)
        assertEquals(app.getString(R.string.kus_chat_disabled), (screen.view as TextView).text)
    }

    @Test
    fun settingsLackingARequiredPropertyShowTheErrorScreenWithItsName() {
        standIn.addBrand("broken-brand")
        standIn.removeChatSetting("noHistory", "broken-brand")
        runBlocking { Dranebex.getInstance().overrideBrand("broken-brand") }
        val screen = presentSupport()
        assertEquals(KusErrorFragment::class, screen::class)
        assertEquals(app.getString(R.string.kus_error_missing_property, "noHistory"), (screen.view as TextView).text)
    }
}
