/*
 * Shows the user's saved items as two swipeable pages, news first and video second, under a tab
 * strip. Each page is a CollectionFragment. initData makes the toolbar's back button close the
 * screen and gives the ViewPager its adapter. It then links the TabLayout to the pager and
 * replaces each resulting tab with an icon-and-title view. The adapter must be set before
 * setupWithViewPager, because the tabs are created from the adapter's page count.
 */
package com.cyrenex.enjoynews.collection

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.PageFragmentAdapter

/**
 * 用户收藏夹界面
 */

class CollectionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_collection

    override fun initView() {
    }

    override fun initData(state: Bundle?) {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // A limit of 2 keeps both pages alive, so swiping back does not rebuild a page or reload
        // it.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.viewpager).adapter = mViewPagerAdapter
        // autoRefresh is false, so the tabs are not rebuilt when the adapter changes, which would
        // drop the custom views set below.
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager), false)

        for (i in 0 until findViewById<TabLayout>(R.id.tablayout).tabCount) {
            findViewById<TabLayout>(R.id.tablayout).getTabAt(i)?.let {
                val tabItem = LayoutInflater.from(applicationContext).inflate(R.layout.layout_tab_item_horizotal, null)
                // Tab order matches the fragment order in mViewPagerAdapter: 0 is news and 1 is
                // video.
                when (i) {
                    0 -> {
                        tabItem.findViewById<TextView>(R.id.title).text = getString(R.string.title_news)
                        tabItem.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_reading)
                    }
                    1 -> {
                        tabItem.findViewById<TextView>(R.id.title).text = getString(R.string.title_video)
                        tabItem.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_watched)
                    }
                    else -> {
                        // Only two pages exist, so any third tab is a setup error.
                        throw IllegalArgumentException("No more tabs")
                    }
                }
                it.setCustomView(tabItem)

            }
        }
    }

    /**
     * Built on first access in initData. The news fragment comes first, so it becomes tab 0.
     */
    private val mViewPagerAdapter by lazy {
        val fragments: MutableList<Fragment> = mutableListOf(CollectionFragment.newNewsInstance(), CollectionFragment.newVideoInstance())
        PageFragmentAdapter(supportFragmentManager, fragments)
    }
}
