/*
 * Binds a VideoEntity to a row that holds title, author and thumbnail views; the holder looks
 * these up once when it is created and reuses them on every bind.
 */
package com.cyrenex.enjoynews.video.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.base.BaseViewHolder
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.glide.GlideImageLoader

class VideoItemViewHolder(itemView: View) : BaseViewHolder<VideoEntity>(itemView){

    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val authorView = itemView.findViewById<TextView>(R.id.author)
    private val thumbnailView = itemView.findViewById<ImageView>(R.id.thumbnail)

    override fun onBind(data: VideoEntity, position: Int) {
        // This overload copies only the width and height from the current params. The margin is
        // set again on every bind, so a recycled holder moved away from position 0 loses its
        // 26-pixel top gap.
        val params = RelativeLayout.LayoutParams(itemView.layoutParams)
        params.topMargin = if (position == 0) 26 else 0

        itemView.layoutParams = params

        titleView.text = data.title
        authorView.text = data.sourceName
        val url = data.imgUrl

        // Visibility is set in both branches because a recycled holder may still be GONE from an
        // earlier entry that had no image.
        if (url == null || url.isEmpty() ) {
            thumbnailView.visibility = View.GONE
        } else {
            thumbnailView.visibility = View.VISIBLE
            GlideImageLoader.loadWithPlaceholder(thumbnailView.context, url, thumbnailView)
        }
    }
}
