/*
 * Shows a banner ad inside a RelativeLayoutForDu parent. show empties the parent, checks its type,
 * stores it and starts loading a BannerAdView. The banner's listener then moves the loaded banner
 * into the stored parent. An error or destroy drops both references, so a load that finishes
 * afterwards finds no parent and attaches nothing. preload does nothing; only show starts a load.
 */
package com.cyrenex.enjoynews.ad.duad

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.duapps.ad.banner.BannerAdView
import com.duapps.ad.banner.BannerCloseStyle
import com.duapps.ad.banner.BannerListener
import com.duapps.ad.banner.BannerStyle
import com.cyrenex.enjoynews.ad.b.AdController
import com.cyrenex.enjoynews.ad.b.AdStrategy
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu

class DuAdBannerConfig : AdStrategy {
    private val TAG by lazy {
        this::class.java.simpleName
    }

    /**
     * Created once and shared by every banner this instance loads, so its callbacks always read
     * the current parentLayout and bannerAdView fields.
     */
    private val mBannerLoadListener by lazy {
        object : BannerListener {
            override fun onAdLoaded() {
                // Null once destroy has run; the loaded banner is then left unattached.
                parentLayout?.let {
                    it.removeAllViews()
                    it.addView(bannerAdView)
                }
            }

            override fun onError(error: String?) {
                AppLogger.logWarning("$TAG, Du Banner error $error")
                // Empties the parent and releases the failed banner, so the next show starts from
                // scratch.
                destroy()
            }
        }
    }

    private var bannerAdView: BannerAdView? = null
    private var parentLayout: RelativeLayout? = null

    override fun destroy() {
        parentLayout?.removeAllViews()
        parentLayout = null
        bannerAdView?.removeAllViews()
        bannerAdView?.onDestroy()
        bannerAdView = null
    }

    override fun preload(parent: ViewGroup, closeListener: AdController.AdCloseListener?) {
        // do nothing
    }

    override fun show(parent: ViewGroup, closeListener: AdController.AdCloseListener?) {
        // Runs before the type check, so the parent is emptied even when the exception below is
        // thrown.
        parent.removeAllViews()

        if (parent !is RelativeLayoutForDu) {
            throw IllegalArgumentException("Banner Du Ad's parent layout has to be RelativeLayoutForDu")
        }

        parent.setPendingPosition(1)
        parentLayout = parent

        // The banner stays out of the layout until onAdLoaded adds it to parentLayout.
        bannerAdView = BannerAdView(parent.context, 164607, 5, mBannerLoadListener).also {
            it.setBgStyle(BannerStyle.STYLE_BLUE)
            it.setCloseStyle(BannerCloseStyle.STYLE_BOTTOM)
            it.setGravity(14)
            it.load()
        }
    }
}
