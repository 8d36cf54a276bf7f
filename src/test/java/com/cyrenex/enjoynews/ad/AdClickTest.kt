/*
 * Checks that clicking an ad, either a DU ad row in the news list or a DU banner, shows a reward
 * toast, and that repeated row clicks stop paying at the daily limit. Every click goes through
 * clickToast, which clears earlier toasts, performs the click, waits through TestServer.idleUntil
 * for a toast and reads its reward_notice text. Before building the list, the row test resets the
 * shared AdManager and waits for loadAd to emit, so the ad row exists at layout.
 */
package com.cyrenex.enjoynews.ad

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView
import android.widget.Toast
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.TestServer
import com.cyrenex.enjoynews.noPlayServices
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.ad.duad.DuAdBannerConfig
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.news.adapter.NewsListAdapter
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdClickTest {

    // A device of its own (the uid auth would store), so the server's click counts start at zero.
    @Before
    fun device() {
        TestServer.server
        noPlayServices()
        PrefsUtils.putInt("device_id", 1016)
    }

    /**
     * Returns the text of the reward_notice view inside the toast's custom view; the !! calls
     * throw if the toast has no custom view.
     */
    private fun clickToast(click: () -> Unit): String {
        // Without this reset, a toast left by the previous click would end the wait at once and
        // its stale text would be returned.
        ShadowToast.reset()
        click()
        var toast: Toast? = null
        TestServer.idleUntil("no toast after the ad click") {
            toast = ShadowToast.getLatestToast()
            toast != null
        }
        return toast!!.view!!.findViewById<TextView>(R.id.reward_notice).text.toString()
    }

    @Test
    fun duAdRowClickEarnsCoinsUntilTheDailyLimit() {
        // AdManager.instance persists across tests, so before loadAd runs it is forced to have no
        // provider, no ad loaded and a load time of now.
        listOf("adProvider" to null, "adLoaded" to false, "lastLoadTime" to System.currentTimeMillis()).forEach { (field, value) ->
            AdManager::class.java.getDeclaredField(field).apply { isAccessible = true }.set(AdManager.instance, value)
        }
        val loaded = ArrayList<Boolean>()
        AdManager.instance.loadAd(RuntimeEnvironment.getApplication()).subscribe { loaded.add(it) }
        TestServer.idleUntil("the ads never loaded") { loaded.isNotEmpty() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = NewsListAdapter().apply { addAll((1..3).map { NewsEntity(id = it.toLong(), title = "news $it", showType = 2) }) }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        // With ads loaded, position 2 among three news items is the ad row, and card_btn is the
        // view whose click is rewarded.
        val button = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.card_btn)

        // Three clicks each pay 5 coins and the fourth gets the limit message, so for this fresh
        // device the limit is three rewarded clicks.
        assertEquals(List(3) { "恭喜您獲得5金幣" }, List(3) { clickToast { button.performClick() } })
        assertEquals(activity.getString(R.string.msg_reward_limited), clickToast { button.performClick() })
    }

    @Test
    fun duBannerClickEarnsCoins() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = RelativeLayoutForDu(activity)
        DuAdBannerConfig().show(container, null)
        val time = SystemClock.uptimeMillis()
        // A lone ACTION_UP at (0,0), with no down event before it, is dispatched straight to the
        // container and is enough to earn the reward.
        assertEquals("恭喜您獲得5金幣", clickToast {
            container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        })
    }
}
