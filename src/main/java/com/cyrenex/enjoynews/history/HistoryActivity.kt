/*
 * Hosts a two-page history screen. A lazily built adapter supplies a news HistoryFragment and a
 * video HistoryFragment, and the pager is bound to the tab layout. Each generated tab then gets a
 * custom icon-and-title view, in the same order as the adapter's fragments.
 */
package com.cyrenex.enjoynews.history

import android.os.Bundle
import android.view.LayoutInflater
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseActivity
import com.cyrenex.enjoynews.base.PageFragmentAdapter
import kotlinx.android.synthetic.main.activity_history.*
import kotlinx.android.synthetic.main.layout_tab_item_horizotal.view.*

class HistoryActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_history

    override fun initData(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener { finish() }
        // With only two pages, a limit of 2 keeps both pages' fragments from being torn down while
        // the other page is shown.
        viewpager.offscreenPageLimit = 2
        viewpager.adapter = mViewPagerAdapter
        tablayout.setupWithViewPager(viewpager, false)
            (0 until tablayout.tabCount).forEach { i ->
                val tab = tablayout.getTabAt(i)
                if (tab != null) {
                    val itemView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_tab_item_horizotal, null)
                    // Tab index follows the fragment list in mViewPagerAdapter: 0 is the news
                    // fragment and 1 the video fragment, and any further tab throws.
                    when (i) {
                        0 -> {
                            itemView.title.text = getString(R.string.title_news)
                            itemView.icon.setImageResource(R.drawable.ic_reading)
                        }
                        1 -> {
                            itemView.title.text = getString(R.string.title_video)
                            itemView.icon.setImageResource(R.drawable.ic_watched)
                        }
                        else -> throw IllegalArgumentException("No more tabs")
                    }
                    tab.customView = itemView
                }
            }
    }

    override fun initView() {
    }

    private val mViewPagerAdapter: PageFragmentAdapter by lazy {
        PageFragmentAdapter(supportFragmentManager, mutableListOf(HistoryFragment.newNewsInstance(), HistoryFragment.newVideoInstance()))
    }
}
