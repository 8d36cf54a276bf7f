// Stand-in for the DU ad SDK's com.duapps.ad.DuAdDataCallBack, which no registry here serves.
package com.duapps.ad

import com.duapps.ad.entity.strategy.NativeAd

interface DuAdDataCallBack {
    fun onAdClick()
    fun onAdError(error: AdError?)
    fun onAdLoaded(ad: NativeAd?)
}
