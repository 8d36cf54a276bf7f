/*
 * Holds the AdMob ids; AdBannerConfig reads the banner and big banner unit ids when it builds each
 * AdView.
 */
package com.cyrenex.enjoynews.ad.admob

object AdUnitIds {
    private const val appId = "ca-app-pub-0000000000000000~0000000000"//项目id
    private var bannerUnitId = "ca-app-pub-0000000000000000/0000000000"//banner 广告位id
    private var bigBannerUnitId = "ca-app-pub-0000000000000000/1111111111"//大的banner广告位id


    fun getBannerUnitId(): String = bannerUnitId
    fun getBigBannerUnitId(): String = bigBannerUnitId

}
