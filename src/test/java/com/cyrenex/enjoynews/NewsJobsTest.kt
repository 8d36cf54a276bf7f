/*
 * Runs the main screen's news flow against TestServer under Robolectric. Helpers build the main
 * screen with the server running, tap a category tab and wait for the visible page's rows, and
 * read titles from the bound news holders. pull and scrollToEnd act as the user's gestures and
 * wait for the answer, and publish adds a headline newer than everything before it. The tests
 * build on these: row layouts and seen colours, paging both ways, events after a page's view is
 * remade, answers dropped on leaving, recovery from a refused first load, and the article's
 * collect and reward flows.
 */
package com.cyrenex.enjoynews

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.http.AppCodeHolder
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.news.ArticleActivity
import com.cyrenex.enjoynews.news.HotNewsActivity
import com.cyrenex.enjoynews.news.NewsFragment
import com.cyrenex.enjoynews.news.NewsPageFragment
import com.cyrenex.enjoynews.news.adapter.holder.NewsItemViewHolder
import com.cyrenex.enjoynews.splash.SplashActivity
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {
    companion object {
        /**
         * Kept in the companion because JUnit makes a new instance for each test, so the offset
         * keeps growing through the whole run; the third publish of the run is stamped now plus 3
         * seconds.
         */
        private var published = 0L
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun main(intent: Intent? = null): MainActivity = screen(intent).get()

    /**
     * Starts the server and sets the device state before building, so both are in place when the
     * activity's first requests go out.
     */
    private fun screen(intent: Intent? = null): ActivityController<MainActivity> {
        TestServer.server
        noPlayServices()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Clicks the category tab and returns its page's list once its news arrived. */
    private fun page(main: MainActivity, tab: Int): RecyclerView {
        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        val tabs = news.view!!.findViewById<TabLayout>(R.id.cat_tablayout)
        // Tab index tab exists only once the categories have arrived; tab 1, for example, needs
        // tabCount 2. The tab's own view in the strip is then clicked, as a tap would be.
        TestServer.idleUntil("no news categories arrived") { tabs.tabCount > tab }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(tab).performClick()
        var list: RecyclerView? = null
        TestServer.idleUntil("no news arrived") {
            // The visible page is the one with userVisibleHint set; the list is looked up again on
            // each pass, because the page's view may not exist yet.
            list = news.childFragmentManager.fragments.filterIsInstance<NewsPageFragment>()
                    .singleOrNull { it.userVisibleHint }?.view?.findViewById(R.id.page_recyclerview)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        return list!!
    }

    /**
     * Holders of other types are left out, so titles and clicks see news rows only.
     */
    private fun rows(list: RecyclerView) = TestServer.boundRows(list).filterIsInstance<NewsItemViewHolder>()

    private fun titles(list: RecyclerView) = rows(list).map { it.titleView.text.toString() }

    /**
     * first() fails the test if no bound row has that title, for example when the row is outside
     * the bound set.
     */
    private fun click(list: RecyclerView, title: String) = rows(list).first { it.titleView.text == title }.itemView.performClick()

    private fun openArticle(): ArticleActivity {
        // Reads the intent the last click queued on the application; nextStartedActivity removes
        // it, so each click's intent is read only once.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
    }

    /**
     * Depends on the article layout's nesting: the WebView must be the first child of the
     * container's first child, or the cast fails.
     */
    private fun web(article: ArticleActivity) = (article.findViewById<ViewGroup>(R.id.webview_container).getChildAt(0) as ViewGroup).getChildAt(0) as WebView

    private fun scrollToEnd(list: RecyclerView) {
        // 100000 px is past any loaded page, so the last row binds and the older page is asked
        // for.
        list.scrollBy(0, 100_000)
        // Done when the load-next spinner is hidden again; list.parent.parent is the page root
        // that holds it.
        TestServer.idleUntil("no older news arrived") { (list.parent.parent as View).findViewById<View>(R.id.progressbar_load_next).visibility != View.VISIBLE }
    }

    /** The user's pull on the top of the list, until the page has its answer. */
    private fun pull(list: RecyclerView) {
        val swipe = list.parent as SwipeRefreshLayout
        // SwipeRefreshLayout takes a drag only when its list can't scroll up any further, so the
        // list is put at the top first.
        list.scrollToPosition(0)
        // Lets the scroll settle before the touches are sent.
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        // Down at y 10, moves to 400 and 900, up at 900: an 890 px drag sent straight to the
        // layout, all with one timestamp.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
                .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        // the spinner's animation ends as drawing it would end it (Robolectric doesn't draw)
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(swipe.getChildAt(1))
        // Done once the page has turned the spinner off after the answer.
        TestServer.idleUntil("the pull never ended") { !swipe.isRefreshing }
    }

    /** A headline newer than all news before it: published times are whole seconds. */
    private fun publish(title: String) = TestServer.server.publish("""{"id": ${System.nanoTime()}, "catId": 1, "title": "$title",
        "content": "<p>$title.</p>", "publishedtime": "${LocalDateTime.now().plusSeconds(++published).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))}", "showType": 2}""")

    /**
     * The reward toast uses a custom view; its text is read from reward_notice and is null for a
     * plain toast.
     */
    private fun customToast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.reward_notice)?.text?.toString()

    @Test
    fun categoryTabsListTheirNewsInBigAndSmallRowsAndOpenedNewsShowsSeen() {
        val list = page(main(), 1)
        val rows = rows(list)
        assertEquals(listOf("Phone makers race for longer battery life", "Chip plant breaks ground in the south", "App helps commuters find seats",
                "Smart watches learn to read sleep", "Home robots get cheaper"), rows.map { it.titleView.text.toString() })
        // showType 1: the big picture row, picture under the title; 2: the small one, beside it
        assertEquals(listOf(LinearLayout.VERTICAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, LinearLayout.VERTICAL),
                rows.map { (it.itemView as LinearLayout).orientation })

        // The click both starts the article and marks the row as seen; the colours are checked on
        // rows read again after the click.
        click(list, "Chip plant breaks ground in the south")
        assertEquals("Chip plant breaks ground in the south", shadowOf(app).nextStartedActivity.getParcelableExtra<NewsEntity>("news")!!.title)
        val seen = app.resources.getColor(R.color.item_selected_text_color)
        val unseen = app.resources.getColor(R.color.item_unselected_text_color)
        // Only the clicked row, at index 1, takes the seen colour.
        assertEquals(listOf(unseen, seen, unseen, unseen, unseen), rows(list).map { it.titleView.currentTextColor })
    }

    @Test
    fun pullingLoadsNewerNewsOnTopAndScrollingToTheEndLoadsOlder() {
        val list = page(main(), 0)
        val first = titles(list)
        // Scrolling to the end appends one older page below the first, which stays as it was; that
        // page adds five new titles.
        scrollToEnd(list)
        val loaded = titles(list)
        assertEquals(first, loaded.take(first.size))
        assertEquals(first.size + 5, loaded.distinct().size)

        // Stamped later than every loaded item, so the pull puts it alone on top of the list.
        publish("Ferry to the islands resumes")
        pull(list)
        assertEquals(listOf("Ferry to the islands resumes") + loaded, titles(list))
    }

    @Test
    fun aPageWhoseViewIsMadeAgainHearsEachEventOnce() {
        val main = main()
        // Made visible by hand, so it loads without a pager.
        val page = NewsPageFragment.newInstance(1).apply { userVisibleHint = true }
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        TestServer.idleUntil("no news arrived") { rows(page.view!!.findViewById(R.id.page_recyclerview)).isNotEmpty() }
        // detached and attached, as a FragmentPagerAdapter does with a page out of reach
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        main.supportFragmentManager.beginTransaction().attach(page).commitNow()
        // After the reattach the page has a new view, and the ConnectionEvent below must be
        // handled once, not once for each view made.
        publish("Night buses run every ten minutes")
        RxBus.getInstance()!!.post(StatusMessages.ConnectionEvent())
        val list = page.view!!.findViewById<RecyclerView>(R.id.page_recyclerview)
        TestServer.idleUntil("the page wasn't refreshed") { rows(list).isNotEmpty() }
        // The sleep and the second idle give a duplicate handler time to answer, so any second
        // handling would show in the list before the check.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Night buses run every ten minutes"), titles(list))
    }

    @Test
    fun leavingWhileAPageLoadsDropsItsAnswer() {
        // a category's first page, asked for once the categories arrived
        val first = screen()
        val news = first.get().supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        // The block ends as soon as a visible page has a view, so that page's first request is
        // still open when the helper takes over.
        TestServer.leaveWhileLoading(first) {
            TestServer.idleUntil("no page") { news.childFragmentManager.fragments.any { it.userVisibleHint && it.view != null } }
        }
        // an older page
        val second = screen()
        val list = page(second.get(), 0)
        // The scroll asks for an older page, and the helper gets the screen while that answer is
        // pending.
        TestServer.leaveWhileLoading(second) { list.scrollBy(0, 100_000) }
    }

    @Test
    fun eachPageMovesTheTimeTheNextOneIsAskedFrom() {
        val list = page(main(), 0)
        val first = titles(list)
        // nothing newer: the page stays as it is
        pull(list)
        // A pull with nothing newer must leave the rows as they were.
        assertEquals(first, titles(list))
        publish("Tram line opens to the east")
        pull(list)
        publish("Tram line opens to the west")
        pull(list)
        // Newest first and each headline once: the second pull asked from the east headline's
        // time, not from the first page's.
        assertEquals(listOf("Tram line opens to the west", "Tram line opens to the east") + first, titles(list))

        // Keeps scrolling until a page adds nothing, that is, until the server's oldest item is
        // reached.
        do {
            val count = list.adapter!!.itemCount
            scrollToEnd(list)
        } while (list.adapter!!.itemCount > count)
        val all = titles(list)
        // No title appears twice, so each older page was asked from the last item's time.
        assertEquals(all.distinct(), all)
        assertEquals("Farmers' market moves to the square", all.last())
    }

    @Test
    fun aPageWhoseFirstLoadFailedLoadsItOnAPullAndPagesOnFromThere() {
        // requests wait on this scheduler until let go, so the server can refuse the app (code 426)
        // right after it sent the categories
        val io = TestScheduler()
        // Every use of Schedulers.io() now gets this scheduler, so requests on it run only at
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { io }
        val swipe = try {
            val news = main().supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
            // Releases the categories request; its answer creates the visible page, whose load
            // then waits on io.
            io.triggerActions()
            var page: NewsPageFragment? = null
            TestServer.idleUntil("no page") { page = news.childFragmentManager.fragments.filterIsInstance<NewsPageFragment>().singleOrNull { it.userVisibleHint }; page?.view != null }
            // From here the server refuses the app's code, so the page's first load is answered
            // with 426.
            TestServer.server.minAppCode = AppCodeHolder.code + 1
            // Releases the page's load, which the server now answers with the outdated code.
            io.triggerActions()
            page!!.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).also { TestServer.idleUntil("the first load never ended") { !it.isRefreshing } }
        } finally {
            // Restored even if a wait fails, so later tests get the real io scheduler and an
            // accepted app code.
            RxJavaPlugins.setIoSchedulerHandler(null)
            TestServer.server.minAppCode = AppCodeHolder.code
        }
        val list = swipe.getChildAt(0) as RecyclerView
        // The refused load left the page with no rows.
        assertEquals(0, list.adapter!!.itemCount)
        // With the app code accepted again, the pull does the first load of five rows, and one
        // older page then brings the list to ten.
        pull(list)
        assertEquals(5, titles(list).size)
        scrollToEnd(list)
        assertEquals(10, titles(list).distinct().size)
    }

    @Test
    fun articleShowsTitleDateContentAndRecommendationsThatOpenOtherArticles() {
        click(page(main(), 1), "Home robots get cheaper")
        val article = openArticle()
        assertEquals("Home robots get cheaper", article.findViewById<TextView>(R.id.news_title).text.toString())
        // Expects the relative date form rather than a full date.
        assertTrue(article.findViewById<TextView>(R.id.date).text.endsWith("天前"))
        val html = shadowOf(web(article)).lastLoadDataWithBaseURL.data
        // The content must arrive wrapped in page HTML that carries the full-width block style.
        assertTrue(html, html.contains("<p>Home robots get cheaper.</p>") && html.contains("style=\"display:block;width:100%"))

        val recommended = article.findViewById<RecyclerView>(R.id.recommend_news_rv)
        TestServer.idleUntil("no recommendations arrived") { recommended.adapter!!.itemCount > 0 }
        assertEquals(listOf("Phone makers race for longer battery life", "Chip plant breaks ground in the south", "App helps commuters find seats",
                "Smart watches learn to read sleep", "Students build a weather satellite"), titles(recommended))
        // The fifth recommendation is an article the category list above didn't show.
        click(recommended, "Students build a weather satellite")
        assertEquals("Students build a weather satellite", openArticle().findViewById<TextView>(R.id.news_title).text.toString())
    }

    @Test
    fun collectAndUncollectFollowTheServersAnswer() {
        click(page(main(), 1), "Smart watches learn to read sleep")
        val collect = openArticle().findViewById<TextView>(R.id.collect)
        assertEquals(app.getString(R.string.text_collect), collect.text.toString())
        collect.performClick()
        TestServer.idleUntil("no collect answer") { ShadowToast.showedToast(app.getString(R.string.msg_collect_success)) }
        // The button text and selected state change only after the server's success toast.
        assertEquals(app.getString(R.string.text_uncollect), collect.text.toString())
        assertTrue(collect.isSelected)

        // the button takes one click in 800 ms
        Thread.sleep(900)
        collect.performClick()
        TestServer.idleUntil("no uncollect answer") { ShadowToast.showedToast(app.getString(R.string.msg_uncollect_success)) }
        assertEquals(app.getString(R.string.text_collect), collect.text.toString())
        assertFalse(collect.isSelected)
    }

    @Test
    fun readingCountdownRewardsCoinsUntilTheDailyLimit() {
        // a device of a signed-in account, authorised by the splash
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5c1e0a9b7d3f2e41")
        // The permission and the fixed Android ID let the splash run its auth call; user_auth_
        // turns true once that call is answered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        noPlayServices()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        TestServer.idleUntil("the device was never authorised") { PrefsUtils.getBoolean("user_auth_") }
        splash.pause().stop().destroy()

        // MainActivity is built from the intent the splash started, so it runs as it would after
        // auth in the app.
        val list = page(main(shadowOf(app).nextStartedActivity), 0)
        click(list, titles(list)[0])
        val toasts = ArrayList<String?>()
        val opened = ArrayList<String>()
        var article = openArticle()
        while (true) {
            opened += article.findViewById<TextView>(R.id.news_title).text.toString()
            val shown = ShadowToast.shownToastCount()
            // Reporting a page load of 100 starts the reading countdown.
            shadowOf(web(article)).webChromeClient.onProgressChanged(web(article), 100)
            // Seventeen seconds of main-looper time run out the countdown, which sends the reward
            // request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17))
            TestServer.idleUntil("no reward answer") { ShadowToast.shownToastCount() > shown }
            toasts += customToast()
            // Seven articles: five rewards, then the daily limit, then the first article again.
            if (opened.size == 7) break
            val recommended = article.findViewById<RecyclerView>(R.id.recommend_news_rv)
            TestServer.idleUntil("no recommendations arrived") { recommended.adapter!!.itemCount > 0 }
            // the seventh is the first again
            click(recommended, if (opened.size == 6) opened[0] else titles(recommended).first { it !in opened })
            article = openArticle()
        }
        // The five rewards show the server's text; the limit and already-rewarded answers, which
        // ResponseObserver posts as result codes, show local strings.
        assertEquals(List(5) { "恭喜您獲得10金幣" } + listOf(R.string.msg_news_reward_limited, R.string.msg_news_rewarded).map { app.getString(it) }, toasts)
    }

    @Test
    fun hotNewsFromTheMeTabListsTheServersHotNewsAndOpensThem() {
        val main = main()
        (main.findViewById<TabLayout>(R.id.tablayout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Found through the activity because the Me page became part of its window after the tab
        // click above.
        main.findViewById<View>(R.id.hotnews_option).performClick()
        val hot = Robolectric.buildActivity(HotNewsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = hot.findViewById<RecyclerView>(R.id.page_recyclerview)
        TestServer.idleUntil("no hot news arrived") { list.adapter!!.itemCount > 0 }
        val titles = titles(list)
        // Five distinct titles: one page of hot news with no duplicates.
        assertEquals(5, titles.distinct().size)
        click(list, titles[1])
        assertEquals(titles[1], openArticle().findViewById<TextView>(R.id.news_title).text.toString())
    }
}
