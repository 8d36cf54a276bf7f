/*
 * Fills a container with banner ads through a fallback chain, where each strategy's close callback
 * destroys it and replaces it with the next. The primary slot shows AdBannerConfig, then
 * FacebookBannerAd, then DuAdBannerConfig with no listener, which ends the chain. The secondary
 * slot preloads AdBannerConfig and then FacebookBannerAd.
 */
package com.cyrenex.enjoynews.ad.b

import android.view.ViewGroup
import com.cyrenex.enjoynews.ad.admob.AdBannerConfig
import com.cyrenex.enjoynews.ad.duad.DuAdBannerConfig
import com.cyrenex.enjoynews.ad.facebook.FacebookBannerAd

/**
 * Manages the lifecycle of multiple ad instances.
 */
class AdController {

    private var primaryAd: AdStrategy? = null
    private var secondaryAd: AdStrategy? = null

    fun showPrimaryAd(container: ViewGroup) {
        // build ad 1
        primaryAd = AdBannerConfig()
        primaryAd?.show(container, object : AdCloseListener {
            override fun onClosed() {
                // Destroy before reassigning, because the field is the only reference to the
                // closing strategy.
                primaryAd?.destroy()

                // build ad 2
                primaryAd = FacebookBannerAd()
                primaryAd?.show(container, object : AdCloseListener {
                    override fun onClosed() {
                        primaryAd?.destroy()

                        // build ad 3
                        primaryAd = DuAdBannerConfig()
                        primaryAd?.show(container, null)
                    }
                })
            }
        })
    }

    fun showSecondaryAd(container: ViewGroup) {
        secondaryAd = AdBannerConfig()
        secondaryAd?.preload(container, object : AdCloseListener {
            override fun onClosed() {
                secondaryAd?.destroy()
                secondaryAd = FacebookBannerAd()
                secondaryAd?.preload(container, null)
            }
        })
    }

    /**
     * Destroys only the strategy currently held in each slot; earlier ones were destroyed when the
     * chain advanced, and the fields keep their references.
     */
    fun destroyAds() {
        primaryAd?.destroy()
        secondaryAd?.destroy()
    }

    /**
     * Callback interface for ad lifecycle events.
     */
    interface AdCloseListener {
        fun onClosed()
    }
}
