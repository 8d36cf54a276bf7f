/*
 * Loads Du native ads into a pool and binds them into inflated card views for an AdProvider
 * caller. loadAd stores the caller's AdLoadListener and starts a DuNativeAdsManager. When ads
 * arrive, the pool is replaced, the listener gets the count, and each ad gets a shared callback
 * that reports clicks. createBannerView and bindBannerView fill a large card, while
 * createNativeView and bindNativeView fill a small one. Both bind methods pick the ad by position
 * modulo pool size, so positions wrap around the pool. destroy unregisters every pooled ad's view
 * but keeps the ads in the pool.
 */
package com.cyrenex.enjoynews.ad.duad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.duapps.ad.AdError
import com.duapps.ad.DuAdDataCallBack
import com.duapps.ad.entity.strategy.NativeAd
import com.duapps.ad.list.AdListArrivalListener
import com.duapps.ad.list.DuNativeAdsManager
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdClickTracker
import com.cyrenex.enjoynews.ad.b.AdManager
import com.cyrenex.enjoynews.ad.b.AdProvider
import com.cyrenex.enjoynews.glide.GlideImageLoader
import com.cyrenex.enjoynews.util.AppLogger

class NativeDuAdConfig : AdProvider {
    private val TAG by lazy {
        this::class.java.simpleName
    }

    /**
     * Holds only the latest batch, because each onAdLoaded clears it before adding; both bind
     * methods index into it.
     */
    private val mNativeAdsPool by lazy {
        ArrayList<NativeAd>()
    }

    /**
     * Replaced on every loadAd call, so only the latest caller hears about results.
     */
    private var listener: AdManager.AdLoadListener? = null

    private val mAdListener by lazy {
        object : AdListArrivalListener {
            override fun onAdError(error: AdError?) {
                AppLogger.logWarning("$TAG, Du ad error ${error?.errorMessage}")
                listener?.onLoadFailed()
            }

            /**
             * A null list empties the pool without calling the listener.
             */
            override fun onAdLoaded(ads: List<NativeAd>?) {
                AppLogger.logError("$TAG, Du ad size ${ads?.size}")
                mNativeAdsPool.clear()
                ads?.let {
                    mNativeAdsPool.addAll(it)
                    listener?.onLoaded(it.size)

                    // Every ad in the batch shares one callback; it only reports clicks and
                    // ignores its error and load events.
                    it.forEach { ad ->
                        ad.setMobulaAdListener(mAdClickListener)
                    }
                }
            }
        }
    }

    private val mAdClickListener by lazy {
        object : DuAdDataCallBack {
            override fun onAdClick() {
                AdClickTracker.reportNativeClick()
            }

            override fun onAdError(error: AdError?) {}
            override fun onAdLoaded(ad: NativeAd?) {}
        }
    }

    override fun loadAd(context: Context, appId: String, listener: AdManager.AdLoadListener?) {
        this.listener = listener
        // appId must parse as an integer, or toInt throws NumberFormatException before loading
        // starts. Using the application context keeps the manager from holding on to an Activity.
        // The listener is set before load so that arriving ads reach mAdListener.
        nativeAdsManager = DuNativeAdsManager(context.applicationContext, appId.toInt(), 10).apply {
            setListener(mAdListener)
            load()
        }
        AppLogger.logWarning("$TAG, Du ad Loading")
    }

    /**
     * Ads stay in the pool after their views are unregistered, so later binds still find them.
     */
    override fun destroy() {
        mNativeAdsPool.forEach { ad ->
            ad.unregisterView()
        }
    }

    /**
     * Inflated with attachToRoot false, so the caller adds the view itself.
     */
    override fun createBannerView(context: Context, viewGroup: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_du_ad_card, viewGroup, false)
    }

    override fun bindBannerView(view: View, adPosition: Int) {
        // An empty pool leaves the card untouched and avoids a modulo by zero.
        if (mNativeAdsPool.size == 0) {
            return
        }

        // Example: with 3 pooled ads, position 7 picks index 7 % 3 = 1.
        mNativeAdsPool[adPosition % mNativeAdsPool.size].let {
            val mainCoverUrl = it.adCoverImageUrl
            // An ad with no cover image leaves the view unchanged.
            if (mainCoverUrl.isEmpty()) {
                return
            }

            view.findViewById<RelativeLayout>(R.id.big_ad).apply {
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.card_name).apply {
                text = it.adTitle
            }
            view.findViewById<RatingBar>(R.id.card_rating).apply {
                rating = it.adStarRating
            }
            GlideImageLoader.loadSkipMemoryCache(view.context, it.adIconUrl, view.findViewById(R.id.card_icon))
            view.findViewById<TextView>(R.id.card__des).apply {
                text = it.adBody
            }

            view.findViewById<TextView>(R.id.card_btn).apply {
                text = it.adCallToAction
            }
            // Only the call-to-action button is passed to the ad for interaction.
            it.registerViewForInteraction(view.findViewById<TextView>(R.id.card_btn))
            // The spinner is hidden once the text and icon are set; the cover image then loads
            // with a placeholder.
            view.findViewById<ProgressBar>(R.id.load_view).apply {
                visibility = View.GONE
            }
            GlideImageLoader.loadWithPlaceholder(view.context, mainCoverUrl, view.findViewById(R.id.card_image))
        }
    }

    override fun createNativeView(context: Context, viewGroup: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_du_ad_small_card, viewGroup, false)
    }

    override fun bindNativeView(view: View, adPosition: Int) {
        // Picks the ad the same way as bindBannerView but fills the small card without checking
        // for a cover image.
        mNativeAdsPool[adPosition % mNativeAdsPool.size].let {
            view.findViewById<TextView>(R.id.small_card_name).apply {
                text = it.adTitle
            }
            view.findViewById<RatingBar>(R.id.small_card_rating).apply {
                rating = it.adStarRating
            }
            GlideImageLoader.loadSkipMemoryCache(view.context, it.adIconUrl, view.findViewById(R.id.small_card_icon))
            view.findViewById<TextView>(R.id.small_card__des).apply {
                text = it.adBody
            }
            view.findViewById<TextView>(R.id.small_card_btn).apply {
                text = it.adCallToAction
            }
            it.registerViewForInteraction(view.findViewById<TextView>(R.id.small_card_btn))
            // The small card becomes visible only after all its fields are filled and the button
            // is registered.
            view.findViewById<RelativeLayout>(R.id.small_ad).apply {
                visibility = View.VISIBLE
            }
        }
    }

    private var nativeAdsManager: DuNativeAdsManager? = null
}
