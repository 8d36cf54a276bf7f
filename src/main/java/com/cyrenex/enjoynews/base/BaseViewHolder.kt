/*
 * Row holder whose public bindData passes the item and its adapter position to the subclass's
 * onBind.
 */
package com.cyrenex.enjoynews.base

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder<T>(itemView: View): RecyclerView.ViewHolder(itemView) {

    abstract fun onBind(data: T, idx: Int)

    fun bindData(data: T, idx: Int) {
        onBind(data, idx)
    }
}
