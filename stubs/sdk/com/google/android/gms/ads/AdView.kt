// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, which no registry here serves.
// A plain FrameLayout that draws no ad; a load answers onAdLoaded on the main thread, and no network
// is used.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val loaded = Runnable { adListener?.onAdLoaded() }

    /**
     * The request is ignored; Google's AdView sends it with the ad fetch.
     */
    fun loadAd(request: AdRequest) {
        mainHandler.post(loaded)
    }

    /**
     * A load still pending is not answered.
     */
    fun destroy() {
        mainHandler.removeCallbacks(loaded)
    }
}
