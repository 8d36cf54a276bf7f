/*
 * Loads a batch of up to five Facebook native ads through NativeAdsManager and binds them into
 * inflated item layouts. loadAd must come first, because its listener fills nativeAds when the
 * batch arrives and then notifies the AdLoadListener. Before that, binding returns without
 * touching the view. The big and small layouts are both bound by the same lookups, so each is
 * expected to hold the same view IDs. All loaded ads share one NativeAdListenerImpl for click
 * counting.
 */
package com.cyrenex.enjoynews.ad.facebook

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.ad.b.AdManager.AdLoadListener
import com.cyrenex.enjoynews.ad.b.AdProvider
import com.cyrenex.enjoynews.util.AppLogger

class FacebookNativeAd : AdProvider {
    /**
     * The listener is kept here because the lazily built loadListener reports to it after loadAd
     * has returned.
     */
    private var adListener: AdLoadListener? = null
    private val tag: String by lazy { javaClass.simpleName }

    override fun loadAd(
            context: Context,
            appId: String,
            adListener: AdLoadListener?
    ) {
        this.adListener = adListener
        // The 5 asks the manager for at most five ads in one request.
        val loader = NativeAdsManager(context.applicationContext, appId, 5)
        // The manager is stored because onAdsLoaded reads the ads back from this field.
        this.loader = loader
        loader.setListener(loadListener)
        loader.loadAds()
        AppLogger.logWarning("$tag, fb ad Loading")
    }

    /**
     * This only unregisters views, and leaves nativeAds and loader in place.
     */
    override fun destroy() {
        for (item in nativeAds) {
            item.unregisterView()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindBannerView(
            view: View,
            position: Int
    ) {
        if (nativeAds.isEmpty()) {
            return
        }
        // The position wraps over the loaded ads, so with 3 ads position 7 uses ad 1 (7 % 3), and
        // one ad serves many rows.
        val ad = nativeAds[position % nativeAds.size]
        // One ad is reused across recycled rows, so it is detached from any earlier view before
        // being bound again.
        ad.unregisterView()
        val adChoicesContainer = view.findViewById<LinearLayout>(R.id.ad_choices_container)
        // Clearing keeps a recycled view from collecting a second AdChoices icon.
        adChoicesContainer.removeAllViews()
        val adChoicesView = AdChoicesView(view.context, ad, true)
        adChoicesContainer.addView(adChoicesView, 0)
        val nativeAdIcon = view.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = view.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = view.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = view
                .findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = view.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = view.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = view.findViewById<Button>(R.id.native_ad_call_to_action)

        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        nativeAdSocialContext.text = ad.adSocialContext
        // INVISIBLE keeps the button's space, so the row layout does not shift between ads.
        nativeAdCallToAction.visibility =
                if (ad.hasCallToAction()) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        nativeAdCallToAction.text = ad.adCallToAction
        // The ?. lets a layout leave out the sponsored label, while the other lookups assume their
        // views exist.
        sponsoredLabel?.text = "AD"

        // Only the call-to-action button is listed as clickable.
        val clickableViews = ArrayList<View?>()
        clickableViews.add(nativeAdCallToAction)
        ad.registerViewForInteraction(view, nativeAdMedia, nativeAdIcon, clickableViews)
        // The touch listener returns false, so the button's normal click handling still runs while
        // a click is also counted on release.
        nativeAdCallToAction.setOnTouchListener(NativeAdTouchListener)
    }

    /**
     * Small rows are bound exactly like big ones, and only the inflated layout differs.
     */
    override fun bindNativeView(
            view: View,
            position: Int
    ) {
        bindBannerView(view, position)
    }

    override fun createBannerView(
            context: Context,
            viewGroup: ViewGroup
    ): View {
        // With attachToRoot false, viewGroup only supplies layout params, and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(
                R.layout.layout_facebook_native_ad_big,
                viewGroup,
                false
        )
    }

    override fun createNativeView(
            context: Context,
            viewGroup: ViewGroup
    ): View {
        return LayoutInflater.from(context).inflate(
                R.layout.layout_facebook_native_ad_small,
                viewGroup,
                false
        )
    }

    private var loader: NativeAdsManager? = null
    private val nativeAds: ArrayList<NativeAd> by lazy { arrayListOf<NativeAd>() }
    /**
     * Being lazy, one listener object is built per instance and reused by every loadAd call.
     */
    private val loadListener: NativeAdsManager.Listener by lazy {
        object : NativeAdsManager.Listener {
            override fun onAdError(adError: AdError?) {
                AppLogger.logWarning("$tag, fb ad error ${adError?.errorMessage}")
                adListener?.onLoadFailed()
            }

            override fun onAdsLoaded() {
                // uniqueNativeAdCount says how many distinct ads came back, and nextNativeAd is
                // called that many times, so 3 ads means three calls and a list of size 3.
                var ads = loader?.uniqueNativeAdCount
                // Clearing first means a reload replaces the old batch instead of adding to it.
                nativeAds.clear()
                while (ads!! > 0) {
                    val ad = loader!!.nextNativeAd()
                    ad.setAdListener(clickListener)
                    nativeAds.add(ad)
                    ads--
                }
                // Null is passed because binding takes ads from nativeAds, not from this callback.
                adListener?.onLoaded(null)
            }
        }
    }
    private val clickListener: NativeAdListenerImpl by lazy { NativeAdListenerImpl() }
}
