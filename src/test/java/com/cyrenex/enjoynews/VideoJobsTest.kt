/*
 * Walks the video features as a user does: the Video tab and its category pages, pulls and
 * load-more, the video screen with its player and recommendations, collecting, and the watch-time
 * coin reward. videoPage sets up MainActivity and keeps its controller and activity in fields, so
 * helpers such as open(main) and leaveWhileLoading(screen) need it called first in each test.
 * Touch, click and player-state helpers feed the UI, while awaitToast and settle wait for the
 * server's answer before toasts are read. FUNNY lists the first category's titles in server order,
 * and rows slices it by one-based positions.
 */
package com.cyrenex.enjoynews

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.video.VideoActivity
import com.cyrenex.enjoynews.video.VideoListFragment
import com.cyrenex.enjoynews.video.VideoTabFragment
import com.cyrenex.enjoynews.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {

    /**
     * Set by videoPage; reading either field before calling it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    /**
     * Advances the main looper's clock by millis and runs whatever falls due, which is how the
     * play-time count-downs pass without real waiting.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A category's list as a user reaches it: the main screen's Video tab, then the category's tab.
     */
    private fun videoPage(category: Int): RecyclerView {
        // Touching server starts it before the main screen sends its first request.
        TestServer.server
        noPlayServices()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val videoTab = main.supportFragmentManager.fragments.filterIsInstance<VideoTabFragment>().single()
        val tabs = videoTab.view!!.findViewById<TabLayout>(R.id.cat_tablayout)
        TestServer.idleUntil("no video categories arrived") { tabs.tabCount > 0 }
        // The video categories must be exactly the server's two, so indexes 0 and 1 in the tests
        // name those categories.
        assertEquals(listOf("搞笑", "音樂"), (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString() })
        tabs.getTabAt(category)!!.select()
        // Runs pending looper work so the selected category's page becomes the user-visible
        // fragment.
        idleFor(0)
        val page = videoTab.childFragmentManager.fragments.filterIsInstance<VideoListFragment>().single { it.userVisibleHint }
        val list = page.view!!.findViewById<RecyclerView>(R.id.page_recyclerview)
        TestServer.idleUntil("no videos arrived") { list.adapter!!.itemCount > 0 }
        return list
    }

    private fun clickRow(list: RecyclerView, title: String) {
        // Rows are bound fresh from the adapter and the one titled exactly title is clicked;
        // single fails if the title is absent or appears twice.
        TestServer.boundRows(list).map { it.itemView }
                .single { it.findViewById<TextView>(R.id.title)?.text == title }.performClick()
    }

    /**
     * The video screen the last click started, once its recommendations are there.
     */
    private fun open(from: Activity): VideoActivity {
        // nextStartedActivity also removes the intent, so each click is read only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        TestServer.idleUntil("no recommendations arrived") { recommended(video).isNotEmpty() }
        return video
    }

    private fun recommended(video: VideoActivity) = TestServer.rowTitles(video.findViewById(R.id.recommend_rv))

    /**
     * One-based and inclusive: rows(6, 10) is FUNNY[5] through FUNNY[9].
     */
    private fun rows(from: Int, to: Int) = FUNNY.subList(from - 1, to)

    private fun pull(layout: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        // A down near the top, then moves that pull 590 px down in all, then the up, all at x =
        // 100.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 600f,
                MotionEvent.ACTION_UP to 600f).forEach { (action, y) ->
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        idleFor(1000)
        // Robolectric runs the spinner's animation but not the view's onAnimationEnd, where
        // SwipeRefreshLayout calls its listener: end it as drawing would
        val spinner = (0 until layout.childCount).map(layout::getChildAt).single { it !is RecyclerView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    /**
     * Scrolls to the end and waits until the load-more bar hides again.
     */
    private fun scrollDown(list: RecyclerView) {
        // 100 000 px reaches the end however many rows there are.
        list.scrollBy(0, 100_000)
        // The load-more bar sits in the view two levels above the list, beside its
        // SwipeRefreshLayout.
        val bar = (list.parent.parent as View).findViewById<View>(R.id.progressbar_load_next)
        // Each check also advances the clock by 100 ms, so a delayed hide of the bar still runs.
        TestServer.idleUntil("loading more never ended") { idleFor(100); bar.visibility != View.VISIBLE }
    }

    /**
     * The player reports playing, as Jiaozi does once the media plays, and plays on for a while.
     */
    private fun watch(video: VideoActivity, millis: Long) {
        video.findViewById<VideoView>(R.id.videoplayer).onStatePlaying()
        idleFor(millis)
    }

    private fun toast(): String? = ShadowToast.getLatestToast()?.let {
        // Reward toasts carry a custom view with reward_notice; other toasts fall back to their
        // plain text.
        it.view?.findViewById<TextView>(R.id.reward_notice)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /**
     * Gives an answer the server would send time to arrive.
     */
    private fun settle() {
        // A real sleep for the network answer, after which the looper delivers it.
        Thread.sleep(1000)
        idleFor(0)
    }

    private fun awaitToast(): String? {
        TestServer.idleUntil("no toast") { ShadowToast.getLatestToast() != null }
        // The reset clears ShadowToast, so the next awaitToast waits for a new toast instead of
        // returning this one.
        return toast().also { ShadowToast.reset() }
    }

    /**
     * What the splash stores from the server's auth answer for a signed-in account.
     */
    private fun signIn(deviceId: Int) {
        PrefsUtils.putInt("device_id", deviceId)
        PrefsUtils.putBoolean("user_auth_", true)
    }

    @Test
    fun videoTabListsACategoryThatRefreshesAndLoadsMore() {
        val list = videoPage(0)
        // The first page is titles 1 to 5.
        assertEquals(rows(1, 5), TestServer.rowTitles(list))
        // a pull puts the next page on top
        pull(list.parent as SwipeRefreshLayout)
        TestServer.idleUntil("the pull brought nothing") { list.adapter!!.itemCount >= 10 }
        // Pulled rows go on top and the first page moves under them.
        assertEquals(rows(6, 10) + rows(1, 5), TestServer.rowTitles(list))
        scrollDown(list)
        // Load-more appends at the end: titles 11 and 12, the last two of twelve.
        assertEquals(rows(6, 10) + rows(1, 5) + rows(11, 12), TestServer.rowTitles(list))
    }

    @Test
    fun loadingMoreAsksForThePageAfterTheLastUntilNoneIsLeft() {
        val list = videoPage(1)
        // Three scrolls from the first five rows: 10, then 12, then still 12 once no page is left;
        // distinct shows nothing was loaded twice.
        val counts = (1..3).map { scrollDown(list); TestServer.rowTitles(list).size }
        assertEquals(listOf(10, 12, 12), counts)
        assertEquals(12, TestServer.rowTitles(list).distinct().size)
    }

    @Test
    fun videoScreenSetsUpThePlayerAndOpensARecommendation() {
        clickRow(videoPage(0), FUNNY[0])
        val video = open(main)
        val player = video.findViewById<VideoView>(R.id.videoplayer)
        // The player's source and title, the screen's title and author all come from the clicked
        // video.
        assertEquals("http://video.app.example/2101.mp4", player.jzDataSource.currentUrl)
        assertEquals(FUNNY[0], player.titleTextView.text)
        assertEquals(FUNNY[0], video.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("Daily Laughs", video.findViewById<TextView>(R.id.tv_author).text)
        // Recommendations are the next five titles of the category, leaving out the one playing.
        assertEquals(rows(2, 6), recommended(video))

        clickRow(video.findViewById(R.id.recommend_rv), FUNNY[2])
        val next = open(video)
        assertEquals("http://video.app.example/2103.mp4", next.findViewById<VideoView>(R.id.videoplayer).jzDataSource.currentUrl)
        assertEquals(FUNNY[2], next.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun collectButtonFollowsTheServersAnswer() {
        PrefsUtils.putInt("device_id", 9073)
        clickRow(videoPage(0), FUNNY[1])
        val video = open(main)
        val button = video.findViewById<TextView>(R.id.collect)
        button.performClick()
        // unchanged until the server answers
        assertEquals(video.getString(R.string.text_collect), button.text)
        assertEquals(video.getString(R.string.msg_collect_success), awaitToast())
        assertEquals(video.getString(R.string.text_uncollect), button.text)
        // isSelected follows the collected state along with the text.
        assertEquals(true, button.isSelected)

        // clicks within 800 ms of the last one are dropped
        Thread.sleep(900)
        button.performClick()
        assertEquals(video.getString(R.string.msg_uncollect_success), awaitToast())
        assertEquals(video.getString(R.string.text_collect), button.text)
        assertEquals(false, button.isSelected)
    }

    @Test
    fun watchingEarnsCoinsUntilTheDailyLimit() {
        signIn(9071)
        clickRow(videoPage(1), "Street piano at the station")
        val first = open(main)
        // The first video plus each of its recommendations, every one opened from the first
        // screen: six screens in all.
        val videos = listOf(first) + recommended(first).map { clickRow(first.findViewById(R.id.recommend_rv), it); open(first) }
        // Each plays 16.5 s of looper time, past its count-down; the first five earn coins and the
        // sixth gets the daily-limit message.
        val toasts = videos.map { watch(it, 16_500); awaitToast() }
        assertEquals(List(5) { "恭喜您獲得20金幣" } + main.getString(R.string.msg_video_reward_limited), toasts)
    }

    @Test
    fun pausingKeepsTheTimeLeftAndAVideoRewardsOnce() {
        signIn(9072)
        val list = videoPage(1)
        clickRow(list, "Choir sings in the metro")
        val video = open(main)
        // After 11 s of play and a pause, a minute of looper time and a real second must pass with
        // no toast.
        watch(video, 11_000)
        video.findViewById<VideoView>(R.id.videoplayer).onStatePause()
        idleFor(60_000)
        settle()
        assertNull(toast())
        // 1 s till the count-down goes on, then the 5 s left; playing reported again, as after
        // buffering, keeps the one count-down
        watch(video, 500)
        watch(video, 6_500)
        assertEquals("恭喜您獲得20金幣", awaitToast())
        settle()
        assertNull(toast())

        // The same video opened again: a full watch now brings the already-rewarded message
        // instead of coins.
        clickRow(list, "Choir sings in the metro")
        watch(open(main), 16_500)
        assertEquals(main.getString(R.string.msg_news_rewarded), awaitToast())
    }

    @Test
    fun leavingWhileMoreVideosLoadDropsTheirAnswer() {
        val list = videoPage(1)
        // Scrolling to the end starts a load-more whose request is held until the screen is
        // destroyed.
        TestServer.leaveWhileLoading(screen) { list.scrollBy(0, 100_000) }
    }

    @Test
    fun plainUserWatchesWithoutCountDownOrReward() {
        // The flag is set to false before the screen opens, so the account is a plain user.
        PrefsUtils.putBoolean("user_auth_", false)
        clickRow(videoPage(1), "Guitar duet on the rooftop")
        val video = open(main)
        // For a plain user the count-down view is INVISIBLE, still taking its space, and a full
        // watch brings no toast.
        assertEquals(View.INVISIBLE, video.findViewById<View>(R.id.reward_count_down_view).visibility)
        watch(video, 16_500)
        settle()
        assertNull(toast())
    }

    companion object {
        // the server's videos of the first category, 2101 to 2112
        private val FUNNY = listOf("Cat meets a cucumber", "Dog learns to open the fridge", "Parrot sings the weather report",
                "Toddler outruns the robot vacuum", "Goat climbs the garden shed", "Hamster's obstacle course",
                "Duck family crosses the road", "Puppy versus the mirror", "Grandpa's first video call",
                "Kitten chases a laser dot", "Penguin slides down the hill", "Horse plays football")
    }
}
