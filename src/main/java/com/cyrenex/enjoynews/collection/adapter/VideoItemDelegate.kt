/*
 * Creates list rows for VideoEntity items by inflating layout_video_item_rec and wrapping each row
 * in a VideoItemViewHolder.
 */
package com.cyrenex.enjoynews.collection.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseRecyclerAdapter
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.video.adapter.holder.VideoItemViewHolder

class VideoItemDelegate : BaseRecyclerAdapter<VideoEntity>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoEntity> {
        // viewType is ignored, so every row gets this one layout; attachToRoot is false because
        // the RecyclerView adds the row itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_video_item_rec, parent, false)
        return VideoItemViewHolder(v)
    }
}
