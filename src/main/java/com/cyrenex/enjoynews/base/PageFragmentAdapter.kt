/*
 * Pager adapter that serves fragments from a list supplied by the caller, holding that same list
 * object without copying it.
 */
package com.cyrenex.enjoynews.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

open class PageFragmentAdapter(fm: FragmentManager?, private val mPageFragments: MutableList<Fragment>): FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return mPageFragments[position]
    }

    override fun getCount(): Int {
        return mPageFragments.size
    }

    /**
     * Empties that same list, so the caller's list is cleared too and getCount becomes zero.
     */
    fun clearFragments() {
        mPageFragments.clear()
    }
}
