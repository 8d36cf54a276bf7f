// Stand-in for the DU ad SDK's com.duapps.ad.banner.BannerListener, which no registry here serves.
package com.duapps.ad.banner

interface BannerListener {
    fun onAdLoaded()
    fun onError(error: String?)
}
