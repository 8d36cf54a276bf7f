/*
 * Creates list rows for NewsEntity items by inflating the small-picture news layout and wrapping
 * each row in a NewsItemViewHolder.
 */
package com.cyrenex.enjoynews.collection.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseRecyclerAdapter
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.news.adapter.holder.NewsItemViewHolder

class NewsSmallPicDelegate : BaseRecyclerAdapter<NewsEntity>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<NewsEntity> {
        // viewType is ignored, so every row gets the same layout; passing parent with attachToRoot
        // false sizes the view against the RecyclerView without adding it.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_news_item_small_pic, parent, false)
        return NewsItemViewHolder(v)
    }

}
