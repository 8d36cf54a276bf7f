/*
 * Shows Facebook Audience Network ads in two slots: show puts a 50-high banner in one container,
 * and preload puts a 250-high rectangle in another. The AdView is not added to the layout right
 * away. Its BannerAdListener swaps it into the container only once the ad has loaded, so the
 * container stays empty until then. Only show passes the close callback, which fires when loading
 * fails. destroy empties both containers and destroys both views.
 */
package com.cyrenex.enjoynews.ad.facebook

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.cyrenex.enjoynews.ad.b.AdClickTracker
import com.cyrenex.enjoynews.ad.b.AdController.AdCloseListener
import com.cyrenex.enjoynews.ad.b.AdStrategy

class FacebookBannerAd : AdStrategy {
    private var topAdView: AdView? = null
    private var bottomAdView: AdView? = null
    private var topContainer: RelativeLayout? = null
    private var bottomContainer: RelativeLayout? = null

    /**
     * The parent is cleared first and must be a RelativeLayout, or the cast throws
     * ClassCastException. Loading starts here, and the view is added later by BannerAdListener.
     */
    override fun show(parent: ViewGroup, callback: AdCloseListener?) {
        parent.removeAllViews()
        topContainer = parent as RelativeLayout
        topAdView = AdView(
                topContainer?.context, "YOUR_TOP_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50
        )
        val adListener: AdListener =
                BannerAdListener(topContainer, topAdView, callback)
        topAdView?.setAdListener(adListener)
        // Request an ad
        topAdView?.loadAd()
    }

    /**
     * Works the same way as show, but for the bottom slot and with no close callback, so a failed
     * load here goes unreported.
     */
    override fun preload(parent: ViewGroup, callback: AdCloseListener?) {
        parent.removeAllViews()
        bottomContainer = parent as RelativeLayout
        bottomAdView = AdView(
                bottomContainer?.context, "YOUR_BOTTOM_PLACEMENT_ID",
                AdSize.RECTANGLE_HEIGHT_250
        )
        val adListener: AdListener =
                BannerAdListener(parent, bottomAdView, null)
        bottomAdView?.setAdListener(adListener)
        bottomAdView?.loadAd()
    }

    /**
     * Every step is null-guarded, so this also works if show or preload was never called, and the
     * fields are nulled so later calls start fresh.
     */
    override fun destroy() {
        topContainer?.removeAllViews()
        topContainer = null
        bottomContainer?.removeAllViews()
        bottomContainer = null
        topAdView?.removeAllViews()
        topAdView?.destroy()
        topAdView = null
        bottomAdView?.removeAllViews()
        bottomAdView?.destroy()
        bottomAdView = null
    }

    /**
     * Connects the SDK's load events to one container: the ad view enters the layout only after a
     * successful load, and an error goes to callback.
     */
    class BannerAdListener(
            private val parent: ViewGroup?,
            private val adView: AdView?,
            private val callback: AdCloseListener?
    ) :
            AdListener {
        /**
         * A failed load is reported as a close so the owner can move on, and with a null callback
         * nothing happens.
         */
        override fun onError(ad: Ad?, adError: AdError?) {
            callback?.onClosed()
        }

        override fun onAdLoaded(ad: Ad?) {
            // Clearing first keeps the container to a single child, even if loaded is reported
            // again.
            parent?.removeAllViews()
            parent?.addView(adView)
        }

        override fun onAdClicked(ad: Ad?) {
            AdClickTracker.reportInterstitialClick()
        }

        override fun onLoggingImpression(ad: Ad?) {
        }
    }
}
