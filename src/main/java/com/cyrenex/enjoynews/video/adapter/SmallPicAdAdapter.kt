/*
 * Builds the rows of a RecyclerView video list and, when AdManager reports an ad as loaded,
 * inserts ad placeholder entries into each batch before it reaches BaseRecyclerAdapter. Each
 * entry's viewType field chooses its holder. Placeholders carry 4 and get an ItemViewHolder
 * wrapped around the view that AdManager creates. Every other entry uses the small-picture news
 * layout. Ad spacing is counted afresh on each addAll call, so it does not carry over between
 * batches.
 */
package com.cyrenex.enjoynews.video.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.base.BaseRecyclerAdapter
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.base.ItemViewHolder
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.video.adapter.holder.VideoItemViewHolder

class SmallPicAdAdapter: BaseRecyclerAdapter<VideoEntity>() {

    /**
     * addAll tags placeholders with this value and createItemHolder matches on it, so the two must
     * stay the same.
     */
    private val adViewType = 4

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): BaseViewHolder<VideoEntity> {
        return  createItemHolder(group, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int ): BaseViewHolder<VideoEntity> {
        val holder: BaseViewHolder<VideoEntity>

        // Any type other than 4, whatever the entity carries, falls through to the small-picture
        // layout.
        if (viewType == adViewType) {
            holder = ItemViewHolder(AdManager.instance.createView(parent.context, parent, true), adViewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_news_item_small_pic, parent, false)
            holder = VideoItemViewHolder(view)
        }
        return holder
    }

    override fun addAll(data: List<VideoEntity>, position: Int) {

        // Example: with an ad loaded, five entries e0 to e4 become e0, ad, e1, e2, ad, e3, e4,
        // which is seven in all. With no ad loaded, the batch is passed on unchanged.
        if (AdManager.instance.adLoaded) {
            val listData = ArrayList<VideoEntity>()
            // Put an ad entry before every second item
            data.forEachIndexed { index, videoEntity ->
                if ((index + 1) % 2 == 0) {
                    AppLogger.logWarning("insert ad")
                    listData.add(VideoEntity(viewType = adViewType))
                }
                listData.add(videoEntity)
            }
            super.addAll(listData, position)
        } else {
            super.addAll(data, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }
}
