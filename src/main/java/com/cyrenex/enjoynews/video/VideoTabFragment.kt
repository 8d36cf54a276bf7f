/*
 * Builds the video section's category tabs: it requests the video categories once, shows a loading
 * state on common_widget while waiting, and for each category adds a custom tab and a
 * VideoListFragment page to the pager adapter. Tabs are added by hand rather than generated from
 * the adapter, so tab order and page order must stay in step. The adapter's fragments are cleared
 * when this fragment is destroyed.
 */
package com.cyrenex.enjoynews.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.base.TabSelectionListener
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.VideoResponse
import com.cyrenex.enjoynews.news.adapter.NewsPagerAdapter
import com.cyrenex.enjoynews.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_news.*

class VideoTabFragment : BaseFragment() {

    private var adapter: NewsPagerAdapter? = null

    override fun loadData() {
        loadCategories()
    }

    override fun initView() {
        adapter = NewsPagerAdapter(childFragmentManager)
        viewpager.adapter = adapter
        // Keeps up to 100 pages on each side of the current one alive, so category lists keep
        // their views and loaded items when the user swipes away.
        viewpager.offscreenPageLimit = 100
        // false stops the tab layout from rebuilding its tabs from the adapter when the adapter
        // changes, which would replace the custom tabs added by addTab.
        cat_tablayout.setupWithViewPager(viewpager, false)
        cat_tablayout.addOnTabSelectedListener(TabSelectionListener())
    }

    override fun getLayoutId(): Int = R.layout.fragment_news

    private fun loadCategories() {
        context?.let {
            ApiHolder.api
                    .videoCategories.compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        ViewUtils.setLoading(common_widget)
                    }
                    .subscribe(CategoriesSubscriber(it, it.applicationContext))
        }
    }

    private fun addTab(title: String) {
        context?.let {
            // Inflated without a parent because the view becomes the tab's custom view; the icon
            // is hidden so only the title shows.
            val view = LayoutInflater.from(it).inflate(R.layout.layout_tab_item, null)
            val tab = cat_tablayout.newTab()
            val imageView: ImageView = view.findViewById(R.id.tab_item_icon)

            val textView: TextView = view.findViewById(R.id.tab_item_title)

            imageView.visibility = View.GONE
            textView.text = title

            tab.customView = view
            cat_tablayout.addTab(tab)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the category fragments held by the adapter and drops the adapter itself once
        // this fragment is destroyed.
        adapter?.clearFragments()
        adapter = null
    }

    // Adds one tab and one page per video category
    private inner class CategoriesSubscriber(context: Context?, applicationContext: Context)
        : ResponseObserver<VideoResponse>(applicationContext) {

        override fun onData(data: VideoResponse?) {
            if(data != null && data.categories != null) {
                for (categoryEntity in data.categories) {
                    // addTab runs before addPage for the same category, so tab i and page i always
                    // belong to the same category; notifying after each page lets the pager see
                    // every page as it is added.
                    addTab(categoryEntity.catName!!)
                    val videoListFragment = VideoListFragment.newInstance(categoryEntity.catId)
                    adapter!!.addPage(videoListFragment, categoryEntity.catName)
                    adapter!!.notifyDataSetChanged()
                }
            }
            // Runs whether or not categories came back, so the loading state ends even when no
            // tabs were added.
            ViewUtils.setLoading(common_widget, false)
        }
    }
}
