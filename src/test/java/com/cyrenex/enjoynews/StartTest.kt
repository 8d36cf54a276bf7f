/*
 * Starts the app as a user does, through SplashActivity via TestServer.startMain, and checks what
 * the splash stores and what the main screen then shows. The first case reads the device id and
 * the plain-user flag from PrefsUtils, then the main tab titles against string resources. It then
 * checks the news category tabs and the first page once the server's answers have been idled
 * through. The second case raises the server's minimum app code above AppCodeHolder.code and
 * expects no device id, the update dialog and a market intent. It restores the code in finally,
 * because the server is shared by the whole JVM.
 */
package com.cyrenex.enjoynews

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cyrenex.enjoynews.http.AppCodeHolder
import com.cyrenex.enjoynews.news.NewsFragment
import com.cyrenex.enjoynews.news.NewsPageFragment
import com.cyrenex.enjoynews.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Titles come from each tab's custom view, since the tabs show tab_item_title rather than
     * their own text; customView!! throws for a tab without one.
     */
    private fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map {
        tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString()
    }

    @Test
    fun startAuthsTheDeviceAndShowsTheNewsOfTheFirstCategory() {
        val main = TestServer.startMain()
        println("Auth: uid ${PrefsUtils.getInt("device_id")}, user ${PrefsUtils.getBoolean("user_auth_")}")
        // Any positive id means the auth answer was stored.
        assertTrue(PrefsUtils.getInt("device_id") > 0)
        // a device without an account is a plain user
        assertFalse(PrefsUtils.getBoolean("user_auth_"))

        val mainTabs = titles(main.findViewById(R.id.tablayout))
        println("Main tabs: $mainTabs")
        assertEquals(listOf(R.string.title_news, R.string.title_video, R.string.title_me).map { main.getString(it) }, mainTabs)

        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        val categoryTabs = news.view!!.findViewById<TabLayout>(R.id.cat_tablayout)
        // Category tabs appear only once the server answers, so the count starts at zero and is
        // waited on.
        TestServer.idleUntil("no news categories arrived") { categoryTabs.tabCount > 0 }
        println("News tabs: ${titles(categoryTabs)}")
        // the server's category without news gets no tab
        assertEquals(listOf("頭條", "科技"), titles(categoryTabs))

        // More than one page fragment can exist; the user-visible one is the shown category, and
        // single fails unless exactly one is.
        val page = news.childFragmentManager.fragments.filterIsInstance<NewsPageFragment>().single { it.userVisibleHint }
        val list = page.view!!.findViewById<RecyclerView>(R.id.page_recyclerview)
        TestServer.idleUntil("no news arrived") { list.adapter!!.itemCount > 0 }
        val newsTitles = TestServer.rowTitles(list)
        println("News of ${titles(categoryTabs)[0]}: $newsTitles")
        // The first load of the first category brings exactly five rows.
        assertEquals(5, newsTitles.size)
    }

    @Test
    fun outdatedAppGetsTheUpdateDialogAndStillReachesTheMainScreen() {
        TestServer.server.minAppCode = AppCodeHolder.code + 1
        // The server lives for the whole JVM, so the raised code must be undone even when an
        // assertion fails.
        try {
            TestServer.startMain()
            // The device id stays -1: with the app turned away, no auth answer was stored.
            assertEquals(-1, PrefsUtils.getInt("device_id"))
            val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
            println("Outdated app: $message")
            assertTrue(message.contains("Google Play"))
            // its button opens the app's page in the market
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // AlertDialog delivers button clicks through a message on the main looper, so the
            // looper is idled before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle()
            val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=com.cyrenex.enjoynews"), listOf(market.action, market.dataString))
        } finally {
            TestServer.server.minAppCode = AppCodeHolder.code
        }
    }
}
