/*
 * initView builds the three pages into a ViewPager, ties the TabLayout to it, and gives each tab
 * an inflated view with its icon and title. Pages, titles and icons are matched by index, so their
 * orders must agree. A TabSelectionListener restyles the tabs as the selection changes.
 */
package com.cyrenex.enjoynews.main

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.PageFragmentAdapter
import com.cyrenex.enjoynews.base.TabSelectionListener
import com.cyrenex.enjoynews.news.NewsFragment
import com.cyrenex.enjoynews.user.UserFragment
import com.cyrenex.enjoynews.video.VideoTabFragment

/**
 * The home screen: News, Video and Me pages with a tab for each.
 */
class MainActivity : BaseActivity() {

    companion object {
        // In page order.
        private val TAB_TITLES = intArrayOf(R.string.title_news, R.string.title_video, R.string.title_me)
        /**
         * Read by tab index along with TAB_TITLES; adding a fourth page without an entry in both
         * arrays makes the loop below throw.
         */
        private val TAB_ICONS = intArrayOf(R.drawable.ic_reading, R.drawable.ic_watched, R.drawable.ic_placeholder)
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val tabLayout = findViewById<TabLayout>(R.id.tablayout)
        // Keeps all three pages alive, so switching tabs doesn't rebuild them. The adapter gives the
        // current page setUserVisibleHint(true), which starts its loadData.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = PageFragmentAdapter(supportFragmentManager,
                mutableListOf<Fragment>(NewsFragment(), VideoTabFragment(), UserFragment()))
        // autoRefresh is false, so the tabs are made once from the pages and not rebuilt on
        // adapter changes; a rebuild would drop the custom views set next.
        tabLayout.setupWithViewPager(viewPager, false)
        for (i in 0 until tabLayout.tabCount) {
            // tabCount equals the three pages, so i stays inside both arrays.
            tabLayout.getTabAt(i)?.setCustomView(createTabView(TAB_TITLES[i], TAB_ICONS[i]))
        }
        val tabSelectionListener = TabSelectionListener()
        // The current tab was selected before it had its custom view, so it gets the selected look
        // here.
        tabSelectionListener.onTabSelected(tabLayout.getTabAt(viewPager.currentItem))
        tabLayout.addOnTabSelectedListener(tabSelectionListener)
    }

    private fun createTabView(titleId: Int, iconId: Int): View {
        // A null parent means the root's XML layout params are dropped, and the tab lays out the
        // view itself.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        view.findViewById<ImageView>(R.id.tab_item_icon).setImageResource(iconId)
        view.findViewById<TextView>(R.id.tab_item_title).setText(titleId)
        return view
    }
}
