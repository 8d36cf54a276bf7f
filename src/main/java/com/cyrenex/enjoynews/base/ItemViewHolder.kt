/*
 * Holder that binds no item; BaseRecyclerAdapter passes its view to AdManager according to
 * viewType.
 */
package com.cyrenex.enjoynews.base

import android.view.View

class ItemViewHolder<T> (itemView: View, val viewType: Int): BaseViewHolder<T>(itemView) {

    override fun onBind(data: T, idx: Int) {
    }
}
