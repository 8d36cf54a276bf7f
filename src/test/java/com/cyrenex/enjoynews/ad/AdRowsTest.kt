/*
 * Checks how the news and video adapters interleave ad rows once AdManager has an ad loaded, and
 * that without one they hold only their items. One test runs the real loadAd chain and reads ad
 * titles from laid-out rows. The others set adLoaded directly and count rows by view type. rowText
 * lays an adapter out in a fresh activity so that a view holder exists at the requested position.
 */
package com.cyrenex.enjoynews.ad

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.noPlayServices
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.base.BaseRecyclerAdapter
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.news.adapter.NewsFeedAdAdapter
import com.cyrenex.enjoynews.news.adapter.NewsListAdapter
import com.cyrenex.enjoynews.video.adapter.SmallPicAdAdapter
import com.cyrenex.enjoynews.video.adapter.VideoAdAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdRowsTest {

    // AdManager.instance outlives each test in this sandbox: start every test with no ad loaded
    // and a load just made, so reading adLoaded starts no load of its own.
    @Before
    fun resetAdManager() {
        noPlayServices()
        setAdManager("adProvider", null)
        setAdManager("adLoaded", false)
        setAdManager("lastLoadTime", System.currentTimeMillis())
    }

    /**
     * Writes a private field of the shared instance by reflection; getDeclaredField throws if
     * AdManager itself declares no field with that name.
     */
    private fun setAdManager(field: String, value: Any?) =
        AdManager::class.java.getDeclaredField(field).apply { isAccessible = true }.set(AdManager.instance, value)

    private fun news(n: Int) = (1..n).map { NewsEntity(id = it.toLong(), title = "news $it", showType = 2) }

    private fun videos(n: Int) = (1..n).map { VideoEntity(id = it.toLong(), title = "video $it") }

    /**
     * Idling the main looper after setContentView runs layout, so the holder at position exists;
     * the !! throws if that position was not laid out.
     */
    private fun <T> rowText(adapter: BaseRecyclerAdapter<T>, position: Int, textId: Int): CharSequence {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(textId).text
    }

    @Test
    fun facebookFailsThenDuAdsFillNewsAndVideoLists() {
        val signals = ArrayList<Boolean>()
        AdManager.instance.loadAd(RuntimeEnvironment.getApplication()).subscribe { signals.add(it) }
        val deadline = System.currentTimeMillis() + 30_000
        // loadAd answers through the main looper, so it is idled every 50 ms until a signal
        // arrives or 30 s pass; on timeout the assertion below fails with an empty list.
        while (signals.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Exactly one emission, and it is true: the chain ended with an ad loaded.
        assertEquals(listOf(true), signals)

        val newsList = NewsListAdapter().apply { addAll(news(3)) }
        // Row 2 of three news items shows the third ad of placement 100000, while row 1 of two
        // videos shows the second.
        assertEquals("Ad 3 of placement 100000", rowText(newsList, 2, R.id.card_name))
        val videoRecommends = SmallPicAdAdapter().apply { addAll(videos(2)) }
        assertEquals("Ad 2 of placement 100000", rowText(videoRecommends, 1, R.id.small_card_name))
    }

    /**
     * Positions, in ascending order, whose view type equals adType.
     */
    private fun adRows(adapter: BaseRecyclerAdapter<*>, adType: Int) =
        (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == adType }

    @Test
    fun loadedAdInterleavesRowsAtEachListsSpacing() {
        setAdManager("adLoaded", true)
        val newsList = NewsListAdapter().apply { addAll(news(7)) }
        // Seven news items give ad rows at 2 and 6, nine rows in all; the feed's five give 1 and
        // 4, seven rows; each ad row adds one to the item count.
        assertEquals(listOf(2, 6), adRows(newsList, 3))
        assertEquals(9, newsList.itemCount)
        val newsFeed = NewsFeedAdAdapter().apply { addAll(news(5)) }
        assertEquals(listOf(1, 4), adRows(newsFeed, 4))
        assertEquals(7, newsFeed.itemCount)
        val videoList = VideoAdAdapter().apply { addAll(videos(6)) }
        assertEquals(listOf(2, 6), adRows(videoList, 3))
        assertEquals(8, videoList.itemCount)
        val videoRecommends = SmallPicAdAdapter().apply { addAll(videos(4)) }
        assertEquals(listOf(1, 4), adRows(videoRecommends, 4))
        assertEquals(6, videoRecommends.itemCount)
    }

    @Test
    fun withoutLoadedAdListsHoldOnlyTheirItems() {
        val newsList = NewsListAdapter().apply { addAll(news(7)) }
        val newsFeed = NewsFeedAdAdapter().apply { addAll(news(5)) }
        val videoList = VideoAdAdapter().apply { addAll(videos(6)) }
        val videoRecommends = SmallPicAdAdapter().apply { addAll(videos(4)) }
        // Counts are in the order news list, feed, video list, recommendations, and each equals
        // its item count because the reset left adLoaded false.
        assertEquals(listOf(7, 5, 6, 4), listOf(newsList, newsFeed, videoList, videoRecommends).map { it.itemCount })
    }
}
