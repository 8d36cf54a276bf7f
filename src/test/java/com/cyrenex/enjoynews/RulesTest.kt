/*
 * Drives ResponseObserver directly and the main screen under Robolectric to pin how answers turn
 * into toasts, bus events and list reloads. Most cases build a throwaway observer bound to the
 * application. They feed it a Retrofit answer made by body or httpError, or an exception, then
 * read ShadowToast or the RxBus stream of StatusMessages.Event. The connectivity case needs
 * TestServer running and MainActivity set up, and waits with TestServer.idleUntil because server
 * answers arrive on the main looper. The signing case calls ApiHolder.api itself and blocks on the
 * first emission; the decoding case uses Gson alone.
 */
package com.cyrenex.enjoynews

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.cyrenex.enjoynews.base.BaseResponse
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.AppCodeHolder
import com.cyrenex.enjoynews.http.CollectionResponse
import com.cyrenex.enjoynews.http.DataModel
import com.cyrenex.enjoynews.http.HistoryResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.news.NewsFragment
import com.cyrenex.enjoynews.news.NewsPageFragment
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.RxBus
import com.cyrenex.enjoynews.video.VideoListFragment
import com.cyrenex.enjoynews.video.VideoTabFragment
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.time.Duration

/**
 * The events that refresh the visible lists, and the rules under them: ResponseObserver's
 * outcomes, request signing and list decoding.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Runs before every case, so no test stalls on the advertising-id bind.
        noPlayServices()
    }

    /**
     * onData does nothing, so the only effects left to observe are the toasts and bus events that
     * the base class produces from onNext and onError.
     */
    private fun observer() = object : ResponseObserver<DataModel>(app) {
        override fun onData(response: DataModel?) {}
    }

    /**
     * Wraps a BaseResponse in a successful HTTP answer, with code, msg and result in constructor
     * order; for code 1 the result becomes the posted code, so body(1, result = 2) posts Code 2.
     */
    private fun body(code: Int, msg: String = "", result: Int = 0) = Response.success(BaseResponse<DataModel>(code, msg, result))

    /**
     * An HTTP error with an empty body and no media type, so only the status code tells the
     * outcomes apart.
     */
    private fun httpError(code: Int) = Response.error<BaseResponse<DataModel>>(code, ResponseBody.create(null, ""))

    /**
     * Reified so that `is T` can be checked at run time. It waits until a page of type T is
     * user-visible and has a view, then returns that page's list; single throws if no page or more
     * than one is marked visible.
     */
    private inline fun <reified T : Fragment> visiblePage(parent: Fragment): RecyclerView {
        TestServer.idleUntil("no visible page") { parent.childFragmentManager.fragments.any { it is T && it.userVisibleHint && it.view != null } }
        return parent.childFragmentManager.fragments.single { it is T && it.userVisibleHint }.view!!.findViewById(R.id.page_recyclerview)
    }

    @Test
    fun connectionRefreshesTheVisibleNewsPageAndRetryTheVisibleVideoPage() {
        // Touching server starts the JVM-wide ApiServer before MainActivity sends its first
        // request.
        TestServer.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        visiblePage<NewsPageFragment>(news)
        // the second category's page opens while the server turns the app away, and stays empty
        TestServer.server.minAppCode = AppCodeHolder.code + 1
        // minAppCode is put back in finally, because the server object outlives this test and a
        // failure here would otherwise leave later tests facing an outdated-app answer.
        val page = try {
            news.view!!.findViewById<TabLayout>(R.id.cat_tablayout).getTabAt(1)!!.select()
            visiblePage<NewsPageFragment>(news).also {
                // The page must be idle before connectivity changes, so the checks below see no
                // leftover refresh.
                TestServer.idleUntil("the first load never ended") { !(it.parent as SwipeRefreshLayout).isRefreshing }
            }
        } finally {
            TestServer.server.minAppCode = AppCodeHolder.code
        }
        // a change that leaves the device offline posts nothing; back online, the page loads
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the same network can be restored after the offline broadcast.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Only the looper is run: going offline sends no request, so there is nothing to wait for,
        // and the page must still show zero rows and no spinner.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, false), listOf(page.adapter!!.itemCount, (page.parent as SwipeRefreshLayout).isRefreshing))
        shadowOf(connectivity).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Back online, the reload goes to the server, so this waits in real time rather than
        // idling once.
        TestServer.idleUntil("the news page wasn't refreshed") { page.adapter!!.itemCount > 0 }
        assertEquals("Phone makers race for longer battery life", TestServer.rowTitles(page)[0])
        // the refresh is over: scrolling to the end loads older news
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // 10 000 px is far past five rows, so the list reaches its end whatever the row height.
        page.scrollBy(0, 10_000)
        // More than the first five titles means a second page was appended.
        TestServer.idleUntil("no older news loaded") { TestServer.rowTitles(page).size > 5 }

        // Index 1 of the main tabs is the video tab, the order StartTest asserts.
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val videos = visiblePage<VideoListFragment>(main.supportFragmentManager.fragments.filterIsInstance<VideoTabFragment>().single())
        TestServer.idleUntil("no videos arrived") { videos.adapter!!.itemCount > 0 }
        val first = TestServer.rowTitles(videos)
        // any request answered with HTTP 408
        observer().onNext(httpError(408))
        // The 408 posts a RetryEvent, and the visible video page answers it by loading again. The
        // first titles stay at the end, so the new rows go on top.
        TestServer.idleUntil("the video page wasn't refreshed") { TestServer.rowTitles(videos).size > first.size }
        assertEquals(first, TestServer.rowTitles(videos).takeLast(first.size))
    }

    @Test
    fun failedAnswersAreToastedWithTheirMessages() {
        // Each outcome runs in turn and the latest toast is read straight after it, so the toasts
        // line up one to one with the outcomes. The last outcome takes the network away first,
        // which turns the same IOException into the offline message instead of the server error.
        val outcomes = listOf(
                { observer().onNext(httpError(404)) },
                { observer().onNext(httpError(502)) },
                { observer().onNext(body(2, "Reward limit reached")) },
                { observer().onError(IOException()) },
                {
                    shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
                    observer().onError(IOException())
                })
        val toasts = outcomes.map { it(); ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("Not Found", "Server Error", "Reward limit reached", "Server Error", app.getString(R.string.msg_network_unavailable)), toasts)
    }

    @Test
    fun answersPostTheirEvents() {
        // test() subscribes a TestObserver before any answer, so every event posted below is
        // recorded in order.
        val events = RxBus.getInstance()!!.toObservable(StatusMessages.Event::class.java).test()
        observer().onNext(body(426))
        observer().onNext(body(1, result = 1))
        observer().onNext(body(1, result = 2))
        observer().onNext(httpError(408))
        observer().onError(SocketTimeoutException())
        events.dispose()
        // Plain events compare by class name and codes by number: 426 posts ResponseEvent, code 1
        // posts a Code carrying its result, and both HTTP 408 and a socket timeout post
        // RetryEvent.
        assertEquals(listOf("ResponseEvent", "Code 1", "Code 2", "RetryEvent", "RetryEvent"),
                events.values().map { if (it is StatusMessages.Code) "Code ${it.code}" else it.javaClass.simpleName })
        // None of these outcomes may also toast.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun signedParamsReachTheServerAsPutIn() {
        TestServer.server
        // the Android ID of the server's signed-in account
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5c1e0a9b7d3f2e41")
        // Auth params are built from the Android ID just stored; blockingFirst waits on this
        // thread for the answer, so no looper has to run.
        assertEquals("Lin Mei", ApiHolder.api.getAuth(ApiRequests.getAuthParams(app)).blockingFirst().body()!!.data!!.name)
        // Category 3, a time and page 2; the test relies on the server answering exactly these
        // params with ids 1305 to 1309.
        val older = ApiHolder.api.refreshNews(ApiRequests.getParamsWithTime(3, "2024-05-20 12:00:00", 2)!!).blockingFirst()
        assertEquals(listOf(1305L, 1306, 1307, 1308, 1309), older.body()!!.data!!.articles!!.map { it.id })
        // Category 12, page 1; the answer must carry pageId 2 and begin with video 2206.
        val page = ApiHolder.api.refreshVideos(ApiRequests.getParamsForPage(12, 1)!!).blockingFirst().body()!!.data!!
        assertEquals(listOf(2, 2206), listOf(page.pageId, page.videos!![0].id!!.toInt()))
    }

    @Test
    fun listsDecodeFromAnArrayAStringHoldingOneOrAnEmptyString() {
        // news holds a real array and video a string whose text is an array, and both must come
        // out as lists.
        val collections = Gson().fromJson("""{"news": [{"id": 1}], "video": "[{\"id\": 2}]"}""", CollectionResponse::class.java)
        assertEquals(listOf(1L, 2L), listOf(collections.articles!![0].id, collections.videos!![0].id))
        // An empty string in a list field decodes to an empty list, not null.
        assertEquals(emptyList<Any>(), Gson().fromJson("""{"readingLog": ""}""", HistoryResponse::class.java).articles)
    }
}
