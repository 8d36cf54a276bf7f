/*
 * Shows a vertical list of hot news entries fetched from the API and opens an article screen when
 * an entry is tapped. initData sets up the toolbar and the RecyclerView, and the response observer
 * from initView fills the same lazily built NewsListAdapter and registers the activity as its
 * click listener, so the lazy delegate creates the adapter on whichever use comes first.
 */
package com.cyrenex.enjoynews.news

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.DividerItemDecoration
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.ItemClickListener
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.http.ApiRequests
import com.cyrenex.enjoynews.http.NewsResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.news.adapter.NewsListAdapter
import com.cyrenex.enjoynews.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_hotnews.*

class HotNewsActivity : BaseActivity(), ItemClickListener<NewsEntity> {
    override fun getLayoutId(): Int {
        return R.layout.activity_hotnews
    }

    private val mAdapter: NewsListAdapter by lazy { NewsListAdapter() }
    override fun initData(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener({finish()})

        with(page_recyclerview){
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = mAdapter
        }
    }

    override fun onItemClick(data: NewsEntity, index: Int) {
        // Tapping a row opens ArticleActivity for that entity, with the intent built from the
        // application context.
        startActivity(ArticleActivity.createIntent(this.applicationContext,data))
    }

    override fun initView() {
        // The request runs on the IO scheduler and results arrive on the main thread so views can
        // be updated, bindToLifecycle from the base class ties the stream to this activity, and
        // the loading state is shown as soon as the subscription starts.
        ApiHolder.api.getHotNews(ApiRequests.getEmptyParams()!!)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { ViewUtils.setLoading(common_widget) }
                .subscribe(object: ResponseObserver<NewsResponse>(this@HotNewsActivity.applicationContext) {
                    override fun onData(data: NewsResponse?) {
                        data?.apply {
                            hotNews?.apply {
                                // An empty but non-null list shows the no-data message; a null
                                // response or null list skips this whole block, including the call
                                // that clears the loading state.
                                if (hotNews.size == 0) {
                                    ViewUtils.setNoDataMessage(common_widget, getString(R.string.msg_no_news_collection_data))
                                }
                                ViewUtils.setLoading(common_widget, false)
                                hotNews?.apply {
                                    mAdapter.setListener(this@HotNewsActivity)
                                    mAdapter.addAll(hotNews)
                                }

                            }
                        }
                    }
                })
    }
}
