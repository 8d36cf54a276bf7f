// Stand-in for the DU ad SDK's com.duapps.ad.list.DuNativeAdsManager, which no registry here
// serves. A load answers on the main thread with cacheSize ads built from the placement id; no
// network.
package com.duapps.ad.list

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.duapps.ad.entity.strategy.NativeAd

class DuNativeAdsManager(context: Context, private val pid: Int, private val cacheSize: Int) {
    private var listener: AdListArrivalListener? = null

    fun setListener(listener: AdListArrivalListener?) {
        this.listener = listener
    }

    fun load() {
        Handler(Looper.getMainLooper()).post {
            listener?.onAdLoaded((1..cacheSize).map { i ->
                NativeAd(
                    "Ad $i of placement $pid",
                    "Placement $pid, ad $i",
                    "http://ad.example/du/$pid/$i/icon.png",
                    "http://ad.example/du/$pid/$i/cover.png",
                    "Open",
                    (i - 1) % 5 + 1f
                )
            })
        }
    }
}
