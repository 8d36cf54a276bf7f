/*
 * Binds a news entity to a list row. It sets the title, the author and an optional thumbnail. The
 * title colour shows whether the item was already opened, as recorded in PrefsUtils under the
 * entity id. The first row gets extra top spacing.
 */
package com.cyrenex.enjoynews.news.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.glide.GlideImageLoader
import com.cyrenex.enjoynews.util.PrefsUtils

class NewsItemViewHolder(itemView: View) : BaseViewHolder<NewsEntity>(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.title)
    private val authorView = itemView.findViewById<TextView>(R.id.author)
    private val thumbnailView = itemView.findViewById<ImageView>(R.id.thumbnail)

    override fun onBind(data: NewsEntity, position: Int) {
        // Margins are set in pixels: 26 for position 0 and 0 otherwise. The 0 matters because
        // holders are recycled, and a reused first-row view would otherwise keep its margin.
        val layoutParams = RelativeLayout.LayoutParams(itemView.layoutParams)
        layoutParams.topMargin = if (position == 0) 26 else 0
        itemView.layoutParams = layoutParams
        // items already opened get the "selected" title colour
        if (PrefsUtils.getBoolean(data.id.toString())) {
            titleView.setTextColor(titleView.context.resources.getColor(R.color.item_selected_text_color))
        } else {
            titleView.setTextColor(titleView.context.resources.getColor(R.color.item_unselected_text_color))
        }

        titleView.text = data.title
        authorView.text = data.author

        // A null or empty cover hides the thumbnail with GONE, so it takes no space. Otherwise the
        // view is shown again, since a recycled holder may have hidden it, and the image loads
        // with a placeholder.
        val coverpic = data.coverpic1
        if (coverpic != null && coverpic.isNotEmpty()) {
            thumbnailView.visibility = View.VISIBLE
            GlideImageLoader.loadWithPlaceholder(thumbnailView.context, coverpic, thumbnailView)
        } else {
            thumbnailView.visibility = View.GONE
        }
    }
}
