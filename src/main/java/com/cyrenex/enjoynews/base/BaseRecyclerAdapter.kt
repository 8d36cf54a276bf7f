/*
 * Generic list adapter over items. ItemViewHolder rows are handed to AdManager to fill with an ad.
 * All other holders get items[position] and a click handler that reports to the listener set at
 * the time of the click.
 */
package com.cyrenex.enjoynews.base

import android.support.v7.widget.RecyclerView
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.util.AppLogger

abstract class BaseRecyclerAdapter<T>: RecyclerView.Adapter<BaseViewHolder<T>>() {
    protected val items = arrayListOf<T>()

    protected var listener: ItemClickListener<T>? = null
        private set

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ad rows also take a slot in items.size. The click handler reads listener when clicked, so
     * setListener and clearListener take effect without rebinding.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        when (holder) {
            is ItemViewHolder<*> -> {
                AppLogger.logWarning("inflat ad")
                if (holder.viewType == 3) {
                    AdManager.instance.bindView(holder.itemView, position)
                } else {
                    AdManager.instance.bindView(holder.itemView, position, true)
                }
            }
            else -> {
                holder.bindData(items[position], position)
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(items[position], position)
                }
            }
        }
    }

    /**
     * A negative idx, the default, appends the data; otherwise the data is inserted before idx, so
     * [a, b] with [x] at 1 gives [a, x, b]. Every row is then rebound.
     */
    open fun addAll(data: List<T>, idx: Int = -1) {
        if (idx >= 0) {
            items.addAll(idx, data)
        } else {
            items.addAll(data)
        }

        this.notifyDataSetChanged()
    }

    fun setListener(listener: ItemClickListener<T>) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }
}
