/*
 * Pager adapter that saves fragment state and serves pages from its own fragments list, which
 * subclasses fill.
 */
package com.cyrenex.enjoynews.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

open class PageFragmentStateAdapter(fm: FragmentManager?): FragmentStatePagerAdapter(fm) {

    /**
     * Subclasses fill this list. getItem(position) and getCount read it directly.
     */
    protected val fragments= arrayListOf<Fragment>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Only empties the list; after this, getCount returns zero and getItem has no valid position.
     */
    fun clearFragments() {
        fragments.clear()
    }
}
