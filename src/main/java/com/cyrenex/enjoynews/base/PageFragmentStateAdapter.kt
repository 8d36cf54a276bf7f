package com.cyrenex.enjoynews.base

import android.support.v4.app.Fragment
import android.support.v4.app.i
import android.support.v4.app.m

open class PageFragmentStateAdapter(fm: i?): m(fm) {

    /**
     * Subclasses fill this list. a(position) and getCount read it directly.
     */
    protected val fragments= arrayListOf<Fragment>()

    override fun a(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun clearFragments() {
        fragments.clear()
    }
}
