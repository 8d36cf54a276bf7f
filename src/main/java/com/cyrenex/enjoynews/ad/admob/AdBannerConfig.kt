/*
 * Loads AdMob banner ads into containers that callers pass in, as an AdStrategy. show builds a
 * standard banner and preload builds a medium-rectangle one. Each keeps its own container, close
 * callback and lazily created listener in separate fields. When a load succeeds, the listener
 * empties the container and adds the view. A failed load calls the matching callback's onClosed
 * and then destroy, and closing the ad or leaving the app also runs destroy. Since destroy is
 * shared, any of these events on one ad tears down both ads and drops both callbacks.
 */
package com.cyrenex.enjoynews.ad.admob

import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.cyrenex.enjoynews.ad.b.AdController
import com.cyrenex.enjoynews.ad.b.AdStrategy
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu

class AdBannerConfig : AdStrategy {
    private val TAG by lazy { javaClass.simpleName }
    private var bannerView: AdView? = null
    private var bannerContainer: ViewGroup? = null
    private var bigBannerView: AdView? = null
    private var bigBannerContainer: ViewGroup? = null

    private var bannerCallback: AdController.AdCloseListener? = null
    private var bigBannerCallback: AdController.AdCloseListener? = null
    /**
     * Created once on first use and reused by every show call; it reads bannerContainer and
     * bannerView only when an event arrives, so it acts on whatever the latest show stored.
     */
    private val bannerListener by lazy {
        object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // If destroy ran before the load finished, bannerContainer is null and the loaded
                // view is never attached.
                bannerContainer?.let {
                    if (it is RelativeLayoutForDu) {
                        it.setPendingPosition(3)
                    }
                    it?.removeAllViews()
                    it?.addView(bannerView)
                    AppLogger.logInfo("加载广告成功")
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                AppLogger.logWarning("Load admob banner failed $errorCode")
                // Must run before destroy, because destroy sets bannerCallback to null.
                bannerCallback?.onClosed()//加载失败 执行关闭
                destroy()
            }

            override fun onAdClosed() {
                super.onAdClosed()//广告被关闭
                destroy()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                destroy()
            }
        }
    }
    private val bigBannerListener by lazy {
        object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                bigBannerContainer?.let {
                    if (it is RelativeLayoutForDu) {
                        it.setPendingPosition(3)
                    }
                    it?.removeAllViews()
                    it?.addView(bigBannerView)
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                AppLogger.logWarning("Load admob banner failed $errorCode")
                bigBannerCallback?.onClosed()//加载失败 执行关闭
                destroy()
            }

            override fun onAdClosed() {
                super.onAdClosed()//广告被关闭
                destroy()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                destroy()
            }
        }
    }


    /**
     * Stores the callback and container before loading so the listener can find them when the
     * result arrives.
     */
    override fun show(parent: ViewGroup, callback: AdController.AdCloseListener?) {
        AppLogger.logWarning("Load admob banner")
        bannerCallback = callback
        bannerContainer = parent
        bannerView = AdView(parent.context).apply {
            adSize = AdSize.BANNER
            adUnitId = AdUnitIds.getBannerUnitId()
            adListener = bannerListener
            loadAd(AdRequest.Builder().build())
        }

    }

    override fun preload(parent: ViewGroup, callback: AdController.AdCloseListener?) {
        bigBannerCallback = callback
        bigBannerContainer = parent
        bigBannerView = AdView(parent.context).apply {
            adSize = AdSize.MEDIUM_RECTANGLE
            adUnitId = AdUnitIds.getBigBannerUnitId()
            adListener = bigBannerListener
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Clears the callbacks first, then empties and drops the containers, then empties, destroys
     * and nulls each AdView, so later listener events find nothing to act on.
     */
    override fun destroy() {
        bigBannerCallback = null
        bannerCallback = null
        bannerContainer?.removeAllViews()
        bannerContainer = null
        bigBannerContainer?.removeAllViews()
        bigBannerContainer = null
        bigBannerView?.removeAllViews()
        bigBannerView?.destroy()
        bigBannerView = null
        bannerView?.removeAllViews()
        bannerView?.destroy()
        bannerView = null
    }
}
