/*
 * Shows one list of the device's reading or watching history, chosen by an int argument that the
 * companion factories store. initView reads that argument into the observable type property, whose
 * observer attaches the matching lazily created adapter and starts the matching request. Each
 * request runs on an IO thread and delivers on the main thread, showing a loading state on
 * subscribe. On data it fills the adapter and wires a click listener that opens the article or
 * video screen.
 */
package com.cyrenex.enjoynews.history

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.base.BaseResponse
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.collection.adapter.NewsSmallPicDelegate
import com.cyrenex.enjoynews.collection.adapter.VideoItemDelegate
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.HistoryResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.news.ArticleActivity
import com.cyrenex.enjoynews.util.ViewUtils
import com.cyrenex.enjoynews.video.VideoActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import kotlinx.android.synthetic.main.fragment_history.*
import kotlin.properties.Delegates

class HistoryFragment : BaseFragment() {
    // Setting the type swaps in the matching adapter and loads its history
    private var type: Int by Delegates.observable(0) { _, _, newValue ->
        when (newValue) {
            TYPE_NEWS -> {
                page_recyclerview.adapter = mNewsAdapter
                loadNewsHistory()
            }
            TYPE_VIDEO -> {
                page_recyclerview.adapter = mVideoAdapter
                loadVideoHistory()
            }
            else -> throw IllegalArgumentException("UNKNOWN TYPE")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_history

    override fun initView() {
        // With no ARG_TYPE entry, getInt returns 0, which matches neither type constant and makes
        // the type observer throw; with no arguments bundle at all, type is never set and nothing
        // loads.
        arguments?.let { type = it.getInt(ARG_TYPE, 0) }

        page_recyclerview.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadNewsHistory() {
        context?.applicationContext?.run {
            // The device params must be non-null or !! throws before any request is made. The base
            // class's lifecycle binding is composed in, and results are observed on the main
            // thread so the views below can be touched.
            ApiHolder.api.getNewsHistory(ApiRequests.getDeviceParams()!!).compose(bindToLifecycle<Response<BaseResponse<HistoryResponse>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        ViewUtils.setLoading(common_widget)
                    }
                    .subscribe(object : ResponseObserver<HistoryResponse>(this) {
                        override fun onData(response: HistoryResponse?) {
                            // A null response or a null article list skips the whole block. An
                            // empty list shows the no-read-history message, yet loading is still
                            // cleared and the empty list is still added.
                            response?.articles?.run {
                                if (isEmpty()) {
                                    ViewUtils.setNoDataMessage(common_widget, this@HistoryFragment.getString(R.string.msg_no_read_history_data))
                                }
                                ViewUtils.setLoading(common_widget, false)
                                // Row clicks go to mOnNewsOnClickListener, which opens
                                // ArticleActivity for the tapped NewsEntity.
                                mNewsAdapter.setListener(mOnNewsOnClickListener)
                                mNewsAdapter.addAll(this)
                            }
                        }
                    })
        }
    }

    /**
     * Mirrors loadNewsHistory, but calls getVideoHistory, reads the videos list and shows the
     * no-watch-history message when that list is empty.
     */
    private fun loadVideoHistory() {
        context?.applicationContext?.run {
            ApiHolder.api.getVideoHistory(ApiRequests.getDeviceParams()!!).compose(bindToLifecycle<Response<BaseResponse<HistoryResponse>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        ViewUtils.setLoading(common_widget)
                    }
                    .subscribe(object : ResponseObserver<HistoryResponse>(this) {
                        override fun onData(response: HistoryResponse?) {
                            response?.videos?.run {
                                if (isEmpty()) {
                                    ViewUtils.setNoDataMessage(common_widget, this@HistoryFragment.getString(R.string.msg_no_watch_history_data))
                                }
                                ViewUtils.setLoading(common_widget, false)
                                mVideoAdapter.setListener(mOnVideoOnClickListener)
                                mVideoAdapter.addAll(this)
                            }
                        }
                    })
        }
    }

    /**
     * Each adapter is built on first use, when the type observer assigns it to the RecyclerView,
     * so only the one matching the type is created.
     */
    private val mNewsAdapter: NewsSmallPicDelegate by lazy { NewsSmallPicDelegate() }
    private val mVideoAdapter: VideoItemDelegate by lazy { VideoItemDelegate() }
    /**
     * context!! throws if a click arrives after the fragment has detached; this listener is
     * attached only from onData.
     */
    private val mOnNewsOnClickListener by lazy {
        object : ItemClickListener<NewsEntity> {
            override fun onItemClick(data: NewsEntity, position: Int) {
                startActivity(ArticleActivity.createIntent(context!!, data))
            }
        }
    }
    private val mOnVideoOnClickListener by lazy {
        object : ItemClickListener<VideoEntity> {
            override fun onItemClick(data: VideoEntity, position: Int) {
                startActivity(VideoActivity.createIntent(context!!, data))
            }
        }
    }

    companion object {
        /**
         * Neither constant is 0, so the getInt default used in initView is rejected by the type
         * observer.
         */
        private const val TYPE_NEWS = 1
        private const val TYPE_VIDEO = 2
        private const val ARG_TYPE = "type"

        /**
         * Each factory stores its type under ARG_TYPE so that initView can read it back once the
         * view exists.
         */
        fun newNewsInstance(): HistoryFragment {
            val args = Bundle().apply { putInt(ARG_TYPE, TYPE_NEWS) }
            return HistoryFragment().apply { arguments = args }
        }

        fun newVideoInstance(): HistoryFragment {
            val args = Bundle().apply { putInt(ARG_TYPE, TYPE_VIDEO) }
            return HistoryFragment().apply { arguments = args }
        }
    }
}
