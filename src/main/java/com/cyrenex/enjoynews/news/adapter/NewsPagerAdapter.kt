/*
 * Pairs each pager fragment with a tab title kept at the same index.
 */
package com.cyrenex.enjoynews.news.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.cyrenex.enjoynews.base.PageFragmentStateAdapter

class NewsPagerAdapter(fm: FragmentManager) : PageFragmentStateAdapter(fm) {
    private val titles: ArrayList<String> = ArrayList()

    /**
     * Both lists are appended together, so getPageTitle(position) matches the fragment at that
     * position.
     */
    fun addPage(page: Fragment, title: String) {
        fragments.add(page)
        titles.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
