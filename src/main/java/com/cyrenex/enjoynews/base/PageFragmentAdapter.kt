package com.cyrenex.enjoynews.base

import android.support.v4.app.Fragment
import android.support.v4.app.i
import android.support.v4.app.l

/**
 * Keeps the caller's list, not a copy. Changes to it show in getItem and getCount.
 */
open class PageFragmentAdapter(fm: i?, private val mPageFragments: ArrayList<Fragment>): l(fm) {
    override fun getItem(position: Int): Fragment {
        return mPageFragments[position]
    }

    override fun getCount(): Int {
        return mPageFragments.size
    }

    /**
     * Empties the caller's list as well.
     */
    fun clearFragments() {
        mPageFragments.clear()
    }
}
