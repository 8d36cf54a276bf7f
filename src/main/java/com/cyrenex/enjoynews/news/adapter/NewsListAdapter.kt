/*
 * Holds a RecyclerView list of news entities with big-picture, small-picture and ad rows, choosing
 * each row's layout from the entity's own showType. When AdManager reports an ad loaded, each
 * batch passed to addAll has placeholder entries with showType 3 mixed in before it reaches the
 * base adapter. createHolder then maps type 3 to an ad view from AdManager and types 1 and 2 to
 * the two news layouts.
 */
package com.cyrenex.enjoynews.news.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.base.BaseRecyclerAdapter
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.base.ItemViewHolder
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.news.adapter.holder.NewsItemViewHolder
import com.cyrenex.enjoynews.util.AppLogger

class NewsListAdapter : BaseRecyclerAdapter<NewsEntity>() {
    private val bigPicType = 1
    private val smallPicType = 2
    private val adType = 3

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<NewsEntity> {
        return createHolder(viewGroup, viewType)
    }

    /**
     * Any type other than 1, 2 or 3 falls back to the small-picture layout, so unexpected showType
     * values still render as news.
     */
    fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<NewsEntity> {
        return if (viewType == bigPicType) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_news_item_big_pic, viewGroup, false)
            NewsItemViewHolder(view)
        } else if (viewType == smallPicType) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_news_item_small_pic, viewGroup, false)
            NewsItemViewHolder(view)
        } else if (viewType == adType) {
            val view = AdManager.instance.createView(viewGroup.context, viewGroup)
            ItemViewHolder(view, adType)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_news_item_small_pic, viewGroup, false)
            NewsItemViewHolder(view)
        }
    }

    /**
     * With seven items the result is N1, N2, ad, N3, N4, N5, ad, N6, N7, because an ad goes in at
     * i = 3 and i = 6. The count restarts for each batch, so a batch of two gets no ad. An empty
     * batch yields an empty list.
     */
    override fun addAll(data: List<NewsEntity>, position: Int) {
        if (AdManager.instance.adLoaded) {
            val list = ArrayList<NewsEntity>()
            for (i in 1..data.size) {
                // an ad item goes before every third news item
                if (i % 3 == 0) {
                    AppLogger.logWarning("insert ad")
                    list.add(NewsEntity(showType = adType))
                }
                list.add(data[i - 1])
            }

            super.addAll(list, position)
        } else {
            super.addAll(data, position)
        }
    }

    /**
     * Ad placeholders carry showType 3, which routes them to the ad holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].showType
    }
}
