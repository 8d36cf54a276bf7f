/*
 * Supplies video list rows in three layouts and inserts ad placeholders into incoming batches.
 * When each batch is added, addAll checks whether AdManager has an ad loaded. If it has, addAll
 * places an entry tagged with type 3 ahead of every third item. getItemViewType then returns each
 * entry's own viewType. createItemHolder turns that type into either a video row holder or an
 * ItemViewHolder that wraps AdManager's ad view.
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

class VideoAdAdapter: BaseRecyclerAdapter<VideoEntity>() {

    /**
     * An entity's viewType must use one of these values to pick its layout: 2 gives the
     * recommended-row layout, 1 the plain video layout and 3 the ad view.
     */
    private val recViewType = 2
    private val normalViewType = 1
    private val adViewType = 3

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): BaseViewHolder<VideoEntity> {
        return createItemHolder(group, viewType)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VideoEntity>{
        var holder: BaseViewHolder<VideoEntity>

        if (viewType == recViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_video_item_rec, parent, false)
            holder = VideoItemViewHolder(view)
        } else  if (viewType == normalViewType){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_video_item, parent, false)
            holder = VideoItemViewHolder(view)
        } else if (viewType == adViewType) {
            AppLogger.logWarning("create ad holder")
            holder = ItemViewHolder(AdManager.instance.createView(parent.context, parent), adViewType)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_video_item, parent, false)
            holder = VideoItemViewHolder(view)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun addAll(data: List<VideoEntity>, position: Int) {
        if (AdManager.instance.adLoaded) {
            val listData = ArrayList<VideoEntity>()
            // Put an ad entry before every third item
            data.forEachIndexed { index, videoEntity ->
                if ((index + 1) % 3 == 0) {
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


}
