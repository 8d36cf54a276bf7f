/*
 * Shows a scrollable news list for one category and pages it through two request kinds. loadData
 * runs loadCategory, whose FirstPageCallback fills the adapter and stores the first and last
 * publish times. Assigning true to isRefreshing (swipe or connection event) requests mode 1 with
 * firstPublishTime, and RefreshCallback prepends the result. Assigning true to isLoadingMore
 * (scrolled to the end) requests mode 2 with lastPublishTime, and RefreshCallback appends it. Both
 * flags are reset when a request terminates, so a new page can only start after the previous one
 * ends.
 */
package com.cyrenex.enjoynews.news

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.NewsResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.news.adapter.NewsListAdapter
import com.cyrenex.enjoynews.news.adapter.holder.NewsItemViewHolder
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.PrefsUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class NewsPageFragment : BaseFragment(), ItemClickListener<NewsEntity> {
    companion object {
        /**
         * The category id goes into the arguments bundle under "catId", and loadData reads it
         * back.
         */
        fun newInstance(catId: Int): NewsPageFragment {
            val args = Bundle()
            args.putInt("catId", catId)
            val fragment = NewsPageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var categoryId = -1

    /**
     * Both stay null until a non-empty page arrives; the first time is sent with mode 1 and the
     * last time with mode 2.
     */
    private var firstPublishTime: String? = null
    private var lastPublishTime: String? = null

    /**
     * Holds the time of the last accepted item click, for the 800 ms double-tap guard in
     * onItemClick.
     */
    private var lastClickTime = 0L

    /**
     * Assigning to these properties drives loading: every assignment of true starts a request,
     * even if the value was already true, while false only updates the UI.
     */
    private var isRefreshing by RefreshingObservable(false)
    private var isLoadingMore by LoadingMoreObservable(false)

    private inner class RefreshingObservable(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // The view is null once it is destroyed, so the spinner update is skipped rather than
            // crashing.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.let {
                it.isRefreshing = newValue
            }
            if (newValue) {
                val firstTime = firstPublishTime
                // With no first page yet, for example because the first response was empty, a
                // refresh repeats the initial category load.
                if (firstTime == null) {
                    loadCategory()
                } else {
                    loadNews(1, firstTime)
                }
            }
        }
    }

    private inner class LoadingMoreObservable(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue) {
                showLoadMoreProgress()
                // This relies on lastPublishTime having been set by a non-empty first page, which
                // is what gives the list items to scroll past.
                loadNews(2, lastPublishTime!!)
            } else {
                hideLoadMoreProgress()
            }
        }
    }

    private lateinit var newsAdapter: NewsListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_news_page

    override fun initView() {
        newsAdapter = NewsListAdapter()
        newsAdapter.setListener(this)
        // Builds a vertical list with a drawable divider, and attaches the scroll listener that
        // starts load-more.
        view!!.findViewById<RecyclerView>(R.id.page_recyclerview).let { recyclerView ->
            val layoutManager = LinearLayoutManager(context)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = newsAdapter
            val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(context!!, R.drawable.bg_divider)
            divider.setDrawable(dividerDrawable!!)
            recyclerView.addItemDecoration(divider)
            recyclerView.addOnScrollListener(LoadMoreScrollListener(layoutManager))
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).let {
            it.setColorSchemeResources(R.color.colorPrimary,
                    R.color.lightgreen,
                    R.color.blue,
                    R.color.yellow,
                    R.color.orange)
            // A swipe during load-more is cancelled by assigning false, which just hides the
            // spinner, so the two requests never overlap.
            it.setOnRefreshListener {
                if (isLoadingMore) {
                    isRefreshing = false
                } else {
                    isRefreshing = true
                }
            }
        }
    }

    override fun loadData() {
        // The id falls back to -1 when no "catId" argument was given.
        categoryId = arguments!!.getInt("catId", -1)
        loadCategory()
    }

    private fun loadCategory() {
        context?.let {
            ApiHolder.api.loadNews(ApiRequests.getNewsParams(categoryId)!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // This sets the spinner on the widget directly, not through isRefreshing,
                        // because assigning true to that property would start a second request.
                        view!!.let {
                            it.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                        }
                    }
                    .doOnTerminate {
                        view!!.let {
                            // Runs on completion or error; assigning false only hides the spinner.
                            isRefreshing = false
                        }
                    }
                    .compose(bindToLifecycle())
                    .subscribe(FirstPageCallback(it.applicationContext))
        }
    }

    private fun loadNews(mode: Int, time: String) {
        AppLogger.logWarning(ApiRequests.getParamsWithTime(categoryId, time, mode)!!)

        context?.let {
            ApiHolder.api.refreshNews(ApiRequests.getParamsWithTime(categoryId, time, mode)!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { 
                        isRefreshing = false
                        isLoadingMore = false
                    }
                    .compose(bindToLifecycle())
                    .subscribe(RefreshCallback(it.applicationContext))
        }
    }

    private fun showLoadMoreProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressbar_load_next).visibility = View.VISIBLE
    }

    private fun hideLoadMoreProgress() {
        // INVISIBLE keeps the bar's layout space, so the list does not jump when it hides.
        view!!.findViewById<ProgressBar>(R.id.progressbar_load_next).visibility = View.INVISIBLE
    }

    private inner class LoadMoreScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0) {
                // Recycle view scrolling downwards...
                // this if statement detects when the user reaches the end of the loaded list
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = layoutManager.getChildCount()
                val totalItemCount = layoutManager.getItemCount()

                // if its not already loading and if it reaches the end of the currently loaded items
                // user has reached end of the list
                if (!isLoadingMore && !isRefreshing) {
                    // The end of the list counts as reached when the first visible position plus
                    // the visible count covers all items. Example: first visible 15, 5 visible and
                    // 20 total gives 20 >= 20, so load-more starts.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        isLoadingMore = true
                    }
                }
            }
        }
    }

    private inner class RefreshCallback(applicationContext: Context) : ResponseObserver<NewsResponse>(applicationContext) {

        override fun onData(response: NewsResponse?) {
            response?.let {
                it.articles?.let {
                    AppLogger.logWarning("articles size ${it.size}")
                    // An empty page changes nothing, so the stored publish times keep pointing at
                    // the current list ends.
                    if (it.size == 0) return

                    // The flag tells which request produced this response: true means a mode-2
                    // page to append at the end, false means a mode-1 page.
                    if (isLoadingMore) {
                        AppLogger.logWarning("Load more")
                        newsAdapter.addAll(it)
                        lastPublishTime = it.last().publishedtime!!
                    } else {
                        AppLogger.logWarning("Refreshing")

                        // New items go in at index 0, and their first item becomes the new
                        // firstPublishTime. The list then scrolls to the top so they can be seen.
                        newsAdapter.addAll(it, 0)
                        firstPublishTime = it.first().publishedtime!!
                        view!!.findViewById<RecyclerView>(R.id.page_recyclerview).scrollToPosition(0)
                    }
                }
            }
        }
    }

    private inner class FirstPageCallback(applicationContext: Context) : ResponseObserver<NewsResponse>(applicationContext) {

        override fun onData(response: NewsResponse?) {
            response?.let {
                it.articles?.let {
                    AppLogger.logWarning("articles size ${it.size}")
                    // An empty first page leaves both times null, so the next refresh retries
                    // loadCategory.
                    if (it.size == 0) return

                    newsAdapter.addAll(it)
                    firstPublishTime = it.first().publishedtime!!
                    lastPublishTime = it.last().publishedtime!!
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the adapter's reference to this fragment, the one set in initView.
        newsAdapter.clearListener()
    }

    override fun isEventEnabled(): Boolean = true

    override fun onEvent(event: StatusMessages.Event) {
        // Only the page the user can see refetches after a connection event, and not while it
        // loads more.
        if (event is StatusMessages.ConnectionEvent && this.userVisibleHint && !isLoadingMore) {
            // Assigning true starts a refetch through the RefreshingObservable delegate.
            isRefreshing = true
        }
    }

    override fun onItemClick(data: NewsEntity, position: Int) {
        // Example: if one click was accepted at 1000 ms, a click at 1500 ms is dropped (500 <
        // 800). A dropped click does not move lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return
        }

        lastClickTime = System.currentTimeMillis()
        context?.let {
            startActivity(ArticleActivity.createIntent(it, data))

            // The article id string is stored as a key with value true.
            PrefsUtils.putBoolean(data.id.toString(), true)//save as seen
            // The holder is null when the row is not laid out, and markItemSelected then changes
            // nothing.
            markItemSelected(view!!.findViewById<RecyclerView>(R.id.page_recyclerview).findViewHolderForAdapterPosition(position))
        }
    }

    private fun markItemSelected(holder: RecyclerView.ViewHolder?) {
        if (holder is NewsItemViewHolder) {
            holder.titleView.setTextColor(resources.getColor(R.color.item_selected_text_color))
        }
    }
}
