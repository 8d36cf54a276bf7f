/*
 * Drives the real screens under Robolectric against TestServer. Prefs set the user state,
 * Robolectric builds each activity through its lifecycle, and the tests wait with
 * TestServer.idleUntil until the server's answers are on screen. Clicks are checked through the
 * next intent the shadow recorded. Some tests first build the server's state through other
 * screens, by opening items for history or collecting them, before the screen under test reads
 * that state back.
 */
package com.cyrenex.enjoynews

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.cyrenex.enjoynews.about.AboutActivity
import com.cyrenex.enjoynews.collection.CollectionActivity
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.history.HistoryActivity
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.message.MessageActivity
import com.cyrenex.enjoynews.news.ArticleActivity
import com.cyrenex.enjoynews.news.HotNewsActivity
import com.cyrenex.enjoynews.user.UserFragment
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Me tab and the screens it opens. Each test stores its own device_id, as SplashActivity
 * stores the auth answer, so the server's history and collections are the test's own.
 */
@RunWith(RobolectricTestRunner::class)
class MeTest {

    /**
     * A getter, so every use reads the current test's application rather than one held from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Runs before each test, so every screen here starts with that device state.
        noPlayServices()
    }

    private fun article(id: Long, catId: Int) = ArticleActivity.createIntent(app, NewsEntity(id = id, catId = catId))

    private fun video(id: Long, catId: Int) = VideoActivity.createIntent(app, VideoEntity(id = id, catId = catId, imgUrl = "http://img.app.example/video/$id.jpg"))

    /** The list of a two-tab screen's page (0 news, 1 video), after selecting its tab. */
    private fun page(screen: Activity, tab: Int): RecyclerView {
        screen.findViewById<TabLayout>(R.id.tablayout).getTabAt(tab)!!.select()
        // Reads the page through the adapter and then its view, so getItem must return the
        // attached page itself, not a fresh fragment.
        val fragment = (screen.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerAdapter).getItem(tab)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.page_recyclerview)
        // The list fills only after the server has answered, so the selected page is waited on
        // until it has a row.
        TestServer.idleUntil("page $tab stayed empty") { list.adapter?.itemCount ?: 0 > 0 }
        return list
    }

    /** Clicks a list's first row as its adapter binds it; returns the id of the item it opens. */
    private fun openFirst(screen: Activity, list: RecyclerView): Long {
        TestServer.boundRows(list).first().itemView.performClick()
        val next = shadowOf(screen).nextStartedActivity
        // News rows start their screen with the item under "news", video rows under "data"; the !!
        // fails the test when neither extra is there.
        return next.getParcelableExtra<NewsEntity>("news")?.id ?: next.getParcelableExtra<VideoEntity>("data")!!.id!!
    }

    private fun meTab(): UserFragment {
        // Read only for its side effect, before any screen sends a request.
        TestServer.server
        // setup() takes the activity through create, start and resume, so the pager and tabs exist
        // when it returns.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        // single() fails the test if the Me page is missing or present twice.
        return main.supportFragmentManager.fragments.filterIsInstance<UserFragment>().single()
    }

    @Test
    fun meTabShowsTheStoredUserAndEachOptionOpensItsScreen() {
        // With user_auth_ false, the name row shows the uid-based name, here for 1010.
        PrefsUtils.putInt("device_id", 1010)
        PrefsUtils.putBoolean("user_auth_", false)
        val plain = meTab()
        assertEquals(app.getString(R.string.text_uname, 1010), plain.view!!.findViewById<TextView>(R.id.name).text.toString())
        val options = listOf(R.id.message_option, R.id.reading_history_option, R.id.collections_option, R.id.hotnews_option, R.id.info_option)
        // nextStartedActivity takes each intent off the queue, so every click's intent is read on
        // its own and matched to the option at the same index.
        val opened = options.map {
            plain.view!!.findViewById<View>(it).performClick()
            shadowOf(plain.activity).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(MessageActivity::class.java, HistoryActivity::class.java, CollectionActivity::class.java,
                HotNewsActivity::class.java, AboutActivity::class.java).map { it.name }, opened)

        PrefsUtils.putBoolean("user_auth_", true)
        PrefsUtils.putString("user_icon", "http://img.app.example/user/1.png")
        PrefsUtils.putString("user_name", "Lin Mei")
        // A new main screen is built after the prefs change, so the Me page reads the signed-in
        // name, icon and uid afresh.
        val user = meTab().view!!
        assertEquals("Lin Mei 1010", "${user.findViewById<TextView>(R.id.name).text} ${user.findViewById<TextView>(R.id.uid).text}")
    }

    @Test
    fun messagesShowTheirPlaceholder() {
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        val text = messages.findViewById<TextView>(R.id.no_data_msg)
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(app.getString(R.string.msg_no_message_data), text.text.toString())
    }

    @Test
    fun historyListsWhatWasOpenedAndOpensIt() {
        TestServer.server
        PrefsUtils.putInt("device_id", 1012)
        val article = Robolectric.buildActivity(ArticleActivity::class.java, article(1310, 3)).setup().get()
        val video = Robolectric.buildActivity(VideoActivity::class.java, video(2210, 12)).setup().get()
        // the server records both when their recommendations are asked for
        TestServer.idleUntil("no recommendations arrived") {
            article.findViewById<RecyclerView>(R.id.recommend_news_rv).adapter!!.itemCount > 0 &&
                    video.findViewById<RecyclerView>(R.id.recommend_rv).adapter!!.itemCount > 0
        }
        // Built only after both recommendation answers have arrived, so the server already holds
        // both history entries.
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val news = page(history, 0)
        // Each page holds just the one item opened above.
        assertEquals(listOf("Solar roof tiles tested on schools"), TestServer.rowTitles(news))
        assertEquals(1310L, openFirst(history, news))
        val videos = page(history, 1)
        assertEquals(listOf("Flash mob at the mall"), TestServer.rowTitles(videos))
        assertEquals(2210L, openFirst(history, videos))
    }

    @Test
    fun collectionsListWhatWasCollectedAndOpenIt() {
        TestServer.server
        PrefsUtils.putInt("device_id", 1013)
        // An article and a video are collected in turn; waiting on the button text shows each was
        // accepted before the next one starts.
        for (screen in listOf(Robolectric.buildActivity(ArticleActivity::class.java, article(1311, 3)).setup().get(),
                Robolectric.buildActivity(VideoActivity::class.java, video(2211, 12)).setup().get())) {
            val collect = screen.findViewById<TextView>(R.id.collect)
            collect.performClick()
            TestServer.idleUntil("not collected") { collect.text == app.getString(R.string.text_uncollect) }
        }
        // Opened after both collects succeeded, so each of its pages lists exactly one item.
        val collections = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()
        val news = page(collections, 0)
        assertEquals(listOf("Online banking adds voice login"), TestServer.rowTitles(news))
        assertEquals(1311L, openFirst(collections, news))
        val videos = page(collections, 1)
        assertEquals(listOf("Erhu meets electric guitar"), TestServer.rowTitles(videos))
        assertEquals(2211L, openFirst(collections, videos))
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Expects the app name and the version name joined by one space.
        assertEquals("EnjoyNews 1.0", about.findViewById<TextView>(R.id.version).text.toString())
    }
}
