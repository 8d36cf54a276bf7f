// Stand-in for the DU ad SDK's com.duapps.ad.entity.strategy.NativeAd, which no registry here
// serves. Its values are plain ones that the stand-in DuNativeAdsManager builds; no network.
package com.duapps.ad.entity.strategy

import android.view.View
import com.duapps.ad.DuAdDataCallBack

class NativeAd(
    val adTitle: String,
    val adBody: String,
    val adIconUrl: String,
    val adCoverImageUrl: String,
    val adCallToAction: String,
    val adStarRating: Float
) {
    private var callBack: DuAdDataCallBack? = null
    private var registeredView: View? = null

    fun setMobulaAdListener(callBack: DuAdDataCallBack?) {
        this.callBack = callBack
    }

    /**
     * A click on the view is reported as an ad click.
     */
    fun registerViewForInteraction(view: View) {
        registeredView = view
        view.setOnClickListener { callBack?.onAdClick() }
    }

    fun unregisterView() {
        registeredView?.setOnClickListener(null)
        registeredView = null
    }
}
