/*
 * Starts Glide loads from a URL into an ImageView, with each helper changing one request option.
 * Each helper returns the Target that Glide binds to the view.
 */
package com.cyrenex.enjoynews.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.Target
import com.cyrenex.enjoynews.R

object GlideImageLoader {
    
    fun loadWithPlaceholder(
        context: Context, 
        url: String, 
        view: ImageView,
        placeholder: Int = R.drawable.ic_placeholder
    ): Target<GlideDrawable> {
        // Shows the placeholder drawable until the image arrives, then cross-fades to the image.
        return Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .crossFade()
            .into(view)
    }
    
    fun loadSkipMemoryCache(
        context: Context, 
        url: String, 
        view: ImageView
    ): Target<GlideDrawable> {
        // Skips only the memory cache, so the disk cache and the network are still used.
        return Glide.with(context)
            .load(url)
            .skipMemoryCache(true)
            .into(view)
    }
    
    fun loadWithPriority(
        context: Context, 
        url: String, 
        view: ImageView
    ): Target<GlideDrawable> {
        // Queues the load at NORMAL priority relative to other pending Glide requests.
        return Glide.with(context)
            .load(url)
            .priority(Priority.NORMAL)
            .into(view)
    }
}
