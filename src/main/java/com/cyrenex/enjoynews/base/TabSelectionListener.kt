/*
 * Restyles a tab's custom view as the selection moves. The newly selected tab's title grows to 16
 * and takes the selected color, and the tab being left shrinks to 12 with the unselected color.
 * Reselecting a tab changes nothing. A null tab or a tab without a custom view is skipped.
 */
package com.cyrenex.enjoynews.base

import android.support.design.widget.TabLayout
import android.widget.TextView
import com.cyrenex.enjoynews.R

/**
 * tabs监听器
 */

class TabSelectionListener: TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            val checkedView = it.customView
            checkedView?.let { check ->
                val textView = check.findViewById<TextView>(R.id.tab_item_title)
                // Sizes are in sp, since TextView's float textSize setter takes scaled pixels.
                textView.textSize = 12f
                // The custom view must contain a TextView with id tab_item_title, or this line
                // fails on a null view.
                textView.setTextColor(check.context!!.resources.getColor(R.color.text_unselected_color))
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val checkedView = it.customView
            checkedView?.let { check ->
                val textView = check.findViewById<TextView>(R.id.tab_item_title)
                textView.textSize = 16f
                textView.setTextColor(check.context!!.resources.getColor(R.color.text_selected_color))
            }
        }
    }


}
