// Stand-in for the DU ad SDK's com.duapps.ad.list.AdListArrivalListener, which no registry here
// serves.
package com.duapps.ad.list

import com.duapps.ad.AdError
import com.duapps.ad.entity.strategy.NativeAd

interface AdListArrivalListener {
    fun onAdError(error: AdError?)
    fun onAdLoaded(ads: List<NativeAd>?)
}
