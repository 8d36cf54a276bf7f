/*
 * Shows one video category as a scrolling list: the category id comes from the fragment arguments,
 * the first request fills the list, and every later request goes through loadNextPage with the
 * page id the server returned last. Two observable flags drive those later requests: setting
 * mIsRefreshing (pull to refresh or a retry event) or mIsLoadingMore (scrolling to the end) starts
 * a request, and loadNextPage clears both flags when that request ends. Clicking a video opens
 * VideoActivity for it.
 */
package com.cyrenex.enjoynews.video

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.VideoResponse
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.video.adapter.VideoAdAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_news_page.*
import kotlin.properties.Delegates

class VideoListFragment : BaseFragment(),ItemClickListener<VideoEntity>{
    companion object {
        const val  EXTRA_CAT_ID = "catId"
        /**
         * Puts the category id in the arguments; loadData reads it back through arguments!!, so a
         * fragment built without this call fails there.
         */
        fun newInstance(catId: Int): VideoListFragment {
            val bundle = Bundle()
            bundle.putInt(EXTRA_CAT_ID, catId)
            val fragment = VideoListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_news_page

    private var catId: Int = -1
    /**
     * Stays -1 until the first response arrives; each response replaces it with its pageId, and
     * the next request sends that value back.
     */
    private var page = -1
    private lateinit var mVideosRvAdapter:VideoAdAdapter

    /**
     * Every assignment runs this block, even with an unchanged value: the swipe spinner follows
     * the flag, and each assignment of true starts a request.
     */
    private var mIsRefreshing: Boolean by Delegates.observable(false) { prop, old, new ->
        swipe_refresh_layout?.isRefreshing = new
        if (new) {
            loadNextPage()
        }
    }

    /**
     * Each true shows the bottom progress bar and starts a request; each false, including the
     * reset in loadNextPage, schedules the bar to hide.
     */
    private var mIsLoadingMore: Boolean by Delegates.observable(false) { prop, old, new ->
        if (new) {
            showLoadMore()
            loadNextPage()
        } else {
            hideLoadMore()
        }
    }



    override fun loadData() {
        catId = arguments!!.getInt(EXTRA_CAT_ID,-1)
        loadFirstPage()
    }

    private fun loadFirstPage() {
        context?.let {
            ApiHolder.api
                    .loadVideos(ApiRequests.getVideosParams(catId)!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { swipe_refresh_layout.isRefreshing = true }
                    .doOnTerminate { swipe_refresh_layout.isRefreshing = false }
                    .compose(bindToLifecycle())
                    .subscribe(FirstPageSubscriber(it, it.applicationContext))
        }
    }

    private fun loadNextPage() {
        context?.let {
            ApiHolder.api
                    .refreshVideos(ApiRequests.getParamsForPage(catId,page)!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        mIsLoadingMore = false
                        mIsRefreshing = false
                    }
                    .compose(bindToLifecycle())
                    .subscribe(NextPageSubscriber(it, it.applicationContext))
        }
    }

    override fun initView() {
        mVideosRvAdapter = VideoAdAdapter()
        mVideosRvAdapter.setListener(this)
        val recyclerView = page_recyclerview
        val manager = LinearLayoutManager(context)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = manager
        recyclerView.adapter = mVideosRvAdapter
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        // context!! requires the fragment to be attached when initView runs.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.bg_divider)!!)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.addOnScrollListener(LoadMoreScrollListener(manager))

        val refreshLayout = swipe_refresh_layout
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.lightgreen,
                R.color.blue,
                R.color.yellow,
                R.color.orange)
        // A pull to refresh is dropped while more items are being loaded
        refreshLayout.setOnRefreshListener {
            if (mIsLoadingMore) mIsRefreshing = false
            else mIsRefreshing = true
        }

    }

    override fun onItemClick(data: VideoEntity, position: Int) {
        context?.let {
            startActivity(VideoActivity.createIntent(it,data))
        }
    }

    // Starts loading more items once the list is scrolled down to its end
    private inner class LoadMoreScrollListener(private val manager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only downward scrolls count. With 20 items, firstVisibleItem 15 and 5 visible, 15 + 5
            // >= 20 starts loading; the two flags stop a second request while one is running.
            if (dy > 0) {
                val firstVisibleItem = manager.findFirstVisibleItemPosition()
                val totalItemCount = manager.getItemCount()
                val visibleItemCount = manager.getChildCount()
                if (!mIsLoadingMore && !mIsRefreshing && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mIsLoadingMore = true
                }
            }
        }
    }

    private fun showLoadMore() {
        val progressBar = progressbar_load_next
        progressBar.visibility = View.VISIBLE
    }

    private fun hideLoadMore() {
        val progressBar = progressbar_load_next
        // The bar stays visible for 800 ms after loading ends before HideProgressRunnable hides
        // it.
        progressBar.postDelayed(HideProgressRunnable(progressBar), 800)
    }

    /**
     * Nested rather than inner, so the posted runnable holds only the bar and no reference to the
     * fragment.
     */
    private class HideProgressRunnable(private val bar: ProgressBar) : Runnable {

        override fun run() {
            bar.visibility = View.INVISIBLE
        }
    }



    override fun onEvent(event: StatusMessages.Event) {
        if (event is StatusMessages.RetryEvent) {
            // Only the list the user currently sees reloads, so one retry event does not start a
            // request in every list fragment that receives it.
            if (userVisibleHint) {
                mIsRefreshing = true
            }
        }
    }

    override fun isEventEnabled(): Boolean = true


    override fun onDestroyView() {
        super.onDestroyView()
    }


    private inner class FirstPageSubscriber(context: Context?, applicationContext: Context)
        : ResponseObserver<VideoResponse>(applicationContext) {

        override fun onData(data: VideoResponse?) {
            if (data != null) {
                // The first page only appends and records the page id; with pageId 3 here, the
                // next scroll or refresh request asks for page 3.
                page = data.pageId!!
                mVideosRvAdapter.addAll(data.videos!!)
            }
        }
    }

    private inner class NextPageSubscriber(context: Context?, applicationContext: Context)
        : ResponseObserver<VideoResponse>(applicationContext) {

        override fun onData(data: VideoResponse?) {
            if (data != null) {
                page = data.pageId!!
                // The flag tells which request this was: a scroll load appends the videos, while a
                // refresh (flag false) passes position 0 to the adapter and scrolls to the top so
                // the new items are in view.
                if (mIsLoadingMore) {
                    mVideosRvAdapter.addAll(data.videos!!)
                } else {
                    mVideosRvAdapter.addAll(data.videos!!,0)
                    page_recyclerview.scrollToPosition(0)
                }
            }
        }
    }
}
