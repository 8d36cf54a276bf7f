// Stand-in for the DU ad SDK's com.duapps.ad.banner.BannerAdView, which no registry here serves.
// A plain RelativeLayout that draws no ad; a load answers onAdLoaded on the main thread, and no
// network is used.
package com.duapps.ad.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

class BannerAdView(context: Context, pid: Int, cacheSize: Int, private val listener: BannerListener) : RelativeLayout(context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loaded = Runnable { listener.onAdLoaded() }

    fun setBgStyle(style: BannerStyle) {
    }

    fun setCloseStyle(style: BannerCloseStyle) {
    }

    fun load() {
        mainHandler.post(loaded)
    }

    /**
     * A load still pending is not answered.
     */
    fun onDestroy() {
        mainHandler.removeCallbacks(loaded)
    }
}
