package com.cyrenex.enjoynews.ad.b

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Abstraction for ad SDK integration.
 */
interface AdProvider {

    /**
     * Banner Ad
     */

    fun createBannerView(context: Context, parent: ViewGroup): View

    fun bindBannerView(view: View, position: Int)


    /**
     * Native Ad, create view first, then bind view
     */
    fun createNativeView(context: Context, parent: ViewGroup): View

    fun bindNativeView(view: View, position: Int)

    /**
     * The result arrives only through callback, as onLoaded or onLoadFailed for adUnitId.
     */
    fun loadAd(context: Context, adUnitId: String, callback: AdManager.AdLoadListener?)

    /**
     * Releases whatever the provider loaded or created.
     */
    fun destroy()
}
