/*
 * Shows one list of the user's saved items, either news articles or videos, chosen by the "type"
 * argument. loadData copies that argument into the observed type property. Setting the property
 * attaches the matching adapter and starts the matching request. The request shows a loading
 * state, runs on the io scheduler and delivers on the main thread to an observer. That observer
 * hides the loading state, or shows an empty message, and fills the adapter with click handlers
 * that open the item.
 */
package com.cyrenex.enjoynews.collection

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.cyrenex.enjoynews.http.CollectionResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.news.ArticleActivity
import com.cyrenex.enjoynews.util.ViewUtils
import com.cyrenex.enjoynews.video.VideoActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 收藏的Fragment
 */

class CollectionFragment: BaseFragment() {

    /**
     * Every assignment runs afterChange, even when the value is unchanged. Only 1 or 2 are
     * accepted.
     */
    private var type by TypeChangeObserver(0)

    override fun getLayoutId(): Int = R.layout.fragment_collection

    override fun loadData() {
        // With no arguments nothing loads. Arguments lacking "type" give 0, which afterChange
        // rejects.
        arguments?.let {
            type = it.getInt("type", 0)
        }
    }

    private val mOnNewsOnClickListener by lazy {
        object: ItemClickListener<NewsEntity> {
            override fun onItemClick(data: NewsEntity, position: Int) {
                // Opens the clicked article. context!! throws if the fragment is detached.
                startActivity(ArticleActivity.createIntent(context!!, data))
            }
        }
    }


    private val mOnVideoOnClickListener by lazy {
        object: ItemClickListener<VideoEntity> {
            override fun onItemClick(data: VideoEntity, position: Int) {
                // Opens the clicked video. context!! throws if the fragment is detached.
                startActivity(VideoActivity.createIntent(context!!, data))
            }
        }
    }

    private val mNewsAdapter by lazy { NewsSmallPicDelegate() }

    private val mVideoAdapter by lazy { VideoItemDelegate() }


    override fun initView() {
        // Sets up only the vertical layout and dividers. The adapter is attached later, when type
        // is set.
        requireView().findViewById<RecyclerView>(R.id.page_recyclerview).let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.addItemDecoration(DividerItemDecoration(it.context, LinearLayoutManager.VERTICAL))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {



        /**
         * type 1 selects news in TypeChangeObserver.
         */
        fun newNewsInstance(): CollectionFragment {
            val args = Bundle()
            args.putInt("type", 1)
            val fragment = CollectionFragment()
            fragment.arguments = args
            return fragment
        }


        /**
         * type 2 selects video in TypeChangeObserver.
         */
        fun newVideoInstance(): CollectionFragment {
            val args = Bundle()
            args.putInt("type", 2)
            val fragment = CollectionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private inner class TypeChangeObserver(initialValue: Int): ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // requireView throws unless the fragment's view already exists when type is assigned.
            when (newValue) {
                1 -> {
                    requireView().findViewById<RecyclerView>(R.id.page_recyclerview).adapter = mNewsAdapter
                    loadCollectedNews()
                }
                2 -> {
                    requireView().findViewById<RecyclerView>(R.id.page_recyclerview).adapter = mVideoAdapter
                    loadCollectedVideos()
                }
                else -> {
                    // Reached for 0 or any value other than 1 or 2. This includes a fragment built
                    // without a factory whose arguments lack "type".
                    throw IllegalArgumentException("UNKNOWN TYPE")
                }
            }
        }
    }


    private fun loadCollectedVideos() {
        // Does nothing when the fragment has no context. The application context is passed on to
        // the observer.
        context?.applicationContext?.let {
            // getDeviceParams()!! throws if it returns null. Observing on the main thread lets
            // onData touch views.
            ApiHolder.api
                    .getVideoCollections(ApiRequests.getDeviceParams()!!)
                    .compose(bindToLifecycle<Response<BaseResponse<CollectionResponse>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Runs at subscription, before the request, showing the loading state on
                        // the shared widget.
                        ViewUtils.setLoading(requireView().findViewById(R.id.common_widget))
                    }
                    .subscribe(VideoCollectionObserver(it))
        }

    }
    private fun loadCollectedNews() {
        // Same flow as loadCollectedVideos, but with the news endpoint and observer.
        context?.applicationContext?.let {
            ApiHolder.api
                    .getNewsCollections(ApiRequests.getDeviceParams()!!)
                    .compose(bindToLifecycle<Response<BaseResponse<CollectionResponse>>>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        ViewUtils.setLoading(requireView().findViewById(R.id.common_widget))
                    }
                    .subscribe(NewsCollectionObserver(it))
        }

    }


    private inner class VideoCollectionObserver(context: Context): ResponseObserver<CollectionResponse>(context) {
        override fun onData(info: CollectionResponse?) {
            info?.let {
                val videoList: List<VideoEntity>? = it.videos
                // A null list returns early, so the loading state stays visible.
                if (videoList == null) return
                else {
                    // An empty list shows the no-data message, then still hides the loading state
                    // and adds nothing.
                    if (videoList.size == 0) {
                        ViewUtils.setNoDataMessage(requireView().findViewById<View>(R.id.common_widget), getString(R.string.msg_no_videos_collection_data))
                    }
                    ViewUtils.setLoading(requireView().findViewById<View>(R.id.common_widget), false)
                    videoList?.let {
                        // The listener is set on every delivery, before the items are added.
                        mVideoAdapter.setListener(mOnVideoOnClickListener)
                        mVideoAdapter.addAll(it)
                    }
                }
            }

        }


    }


    private inner class NewsCollectionObserver(context: Context): ResponseObserver<CollectionResponse>(context) {
        override fun onData(info: CollectionResponse?) {
            info?.let {
                val newsList: List<NewsEntity>? = it.articles
                // As with videos, a null list leaves the loading state visible.
                if (newsList == null) return
                else {
                    // For example, zero saved articles shows msg_no_news_collection_data.
                    if (newsList.size == 0) {
                        ViewUtils.setNoDataMessage(requireView().findViewById<View>(R.id.common_widget), getString(R.string.msg_no_news_collection_data))
                    }
                    ViewUtils.setLoading(requireView().findViewById<View>(R.id.common_widget), false)
                    newsList?.let {
                        mNewsAdapter.setListener(mOnNewsOnClickListener)
                        mNewsAdapter.addAll(it)
                    }
                }
            }
        }


    }
}
