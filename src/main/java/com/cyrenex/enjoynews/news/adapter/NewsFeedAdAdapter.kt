/*
 * Holds a RecyclerView list of news entities in which placeholder ad entries are mixed in when
 * each batch is added, but only if the ad manager reports an ad loaded. An ad entry is a
 * NewsEntity whose only set field is showType = 4. getItemViewType returns each entry's showType,
 * and createHolder uses that type to pick between an ad view built by AdManager and the
 * small-picture news layout.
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

class NewsFeedAdAdapter : BaseRecyclerAdapter<NewsEntity>() {
    private val adType = 4

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<NewsEntity> {
        return createHolder(viewGroup, viewType)
    }

    fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<NewsEntity> {
        return if (viewType == adType) {
            val view = AdManager.instance.createView(viewGroup.context, viewGroup, true)
            ItemViewHolder(view, adType)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_news_item_small_pic, viewGroup, false)
            NewsItemViewHolder(view)
        }
    }

    /**
     * The ad counter restarts with each call, so spacing follows batch boundaries. For five items
     * the list becomes N1, ad, N2, N3, ad, N4, N5. An empty batch gives an empty range, so an
     * empty list is passed on. The position applies to the expanded list.
     */
    override fun addAll(data: List<NewsEntity>, position: Int) {
        if (AdManager.instance.adLoaded) {
            val list = ArrayList<NewsEntity>()
            for (i in 1..data.size) {
                // an ad item goes before every second news item
                if (i % 2 == 0) {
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
     * Every news entity whose showType is not 4 falls through to the small-picture holder in
     * createHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].showType
    }
}
