/*
 * Builds a tabbed pager of news categories: the category list comes from the API, and each
 * category with hasData set becomes a NewsPageFragment page plus a matching custom tab. initView
 * must run before the response arrives, because the callback dereferences pagerAdapter with !!.
 * Tabs are made by hand rather than from page titles, so a tab and its page match only by the
 * order in which they are added.
 */
package com.cyrenex.enjoynews.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseFragment
import com.cyrenex.enjoynews.base.TabSelectionListener
import com.cyrenex.enjoynews.entity.NewsCategoryEntity
import com.cyrenex.enjoynews.http.NewsResponse
import com.cyrenex.enjoynews.http.ResponseObserver
import com.cyrenex.enjoynews.http.ApiHolder
import com.cyrenex.enjoynews.news.adapter.NewsPagerAdapter
import com.cyrenex.enjoynews.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_news.*
import kotlinx.android.synthetic.main.layout_tab_item.view.*

class NewsFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    private var pagerAdapter: NewsPagerAdapter? = null

    override fun loadData() {
        loadCategories()
    }

    // Keeps a reference to the fragment and works through its pagerAdapter and createTabView; the
    // loading state is cleared at the end of onData even when the response or its category list is
    // null.
    class NewsCategoriesCallback(private val context: Context, applicationContext: Context, private val fragment: NewsFragment) : ResponseObserver<NewsResponse>(applicationContext) {
        override fun onData(data: NewsResponse?) {
            data?.apply {
                categories?.apply {
                    val filteredCategories = ArrayList<NewsCategoryEntity>()
                    // Example: categories A (hasData), B (no data) and C (hasData) give two pages
                    // and two tabs, with A at position 0 and C at position 1; a null catName
                    // throws on the tab call.
                    categories.forEach { if (it.hasData) filteredCategories.add(it) }
                    filteredCategories.forEach {
                        val page = NewsPageFragment.newInstance(it.catId)
                        fragment.createTabView(it.catName!!)
                        fragment.pagerAdapter!!.addPage(page, it.catName)
                        // The adapter is notified after each page is added rather than once at the
                        // end.
                        fragment.pagerAdapter!!.notifyDataSetChanged()
                    }
                }
            }

            ViewUtils.setLoading(fragment.common_widget, false)
        }
    }

    private fun loadCategories() {
        // Nothing is requested while the fragment has no context.
        context?.apply {
            ApiHolder.api.getNewsCategories()
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { ViewUtils.setLoading(common_widget) }
                    .subscribe(NewsCategoriesCallback(this, this.applicationContext, this@NewsFragment))
        }
    }

    private fun createTabView(name: String) {
        // When the fragment has no context no tab is added, even though the caller still adds the
        // page.
        context?.apply {
            val tabItemView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
            val tab = cat_tablayout.newTab()
            val icon = tabItemView.tab_item_icon
            val title = tabItemView.tab_item_title
            icon.visibility = View.GONE
            title.text = name
            tab.customView = tabItemView
            cat_tablayout.addTab(tab)
        }
    }

    override fun initView() {
        pagerAdapter = NewsPagerAdapter(childFragmentManager)
        viewpager.adapter = pagerAdapter
        // A limit of 100 keeps up to 100 pages on either side of the current one alive, so
        // category pages are not destroyed when swiped away.
        viewpager.offscreenPageLimit = 100
        // With autoRefresh false the tab layout does not rebuild its tabs from the adapter when
        // pages change, so the custom tabs from createTabView stay in place.
        cat_tablayout.setupWithViewPager(viewpager, false)
        cat_tablayout.addOnTabSelectedListener(TabSelectionListener())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the adapter's fragments and drops the adapter.
        pagerAdapter?.apply {
            clearFragments()
            pagerAdapter = null
        }
    }

}
