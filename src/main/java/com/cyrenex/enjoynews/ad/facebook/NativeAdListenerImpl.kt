/*
 * Counts each native ad click through AdClickTracker. The other SDK callbacks are empty, so loads,
 * errors, impressions and media downloads go unrecorded.
 */
package com.cyrenex.enjoynews.ad.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.cyrenex.enjoynews.ad.b.AdClickTracker

class NativeAdListenerImpl : NativeAdListener {
    override fun onAdClicked(ad: Ad?) {
        AdClickTracker.reportThirdPartyClick()
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onError(ad: Ad?, error: AdError?) {
    }

    override fun onMediaDownloaded(ad: Ad?) {
    }
}
