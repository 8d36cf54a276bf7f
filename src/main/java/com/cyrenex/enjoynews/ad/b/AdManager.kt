/*
 * Loads one native ad through a chain of providers and exposes the provider that is set for view
 * creation. loadAd starts a Facebook native load and returns a shared PublishSubject. On failure
 * the provider is replaced by NativeDuAdConfig. Outcomes are pushed to the subject rather than
 * through the returned Observables. adProvider is shared state: createView and bindView use
 * whichever provider the chain last set, so they must follow a successful load. A single instance
 * is reached through Factory.instance.
 */
package com.cyrenex.enjoynews.ad.b

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cyrenex.enjoynews.ad.duad.NativeDuAdConfig
import com.cyrenex.enjoynews.ad.facebook.FacebookNativeAd
import com.cyrenex.enjoynews.main.App
import com.cyrenex.enjoynews.util.AppLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Central ad management console.
 */
class AdManager {

    private var adProvider: AdProvider? = null

    /**
     * Whether an ad has loaded; while not, reading it retries loading at most every two minutes.
     */
    var adLoaded: Boolean = false
        get() {
            AppLogger.logWarning("got ad $field")
            if (!field) {
                // lastLoadTime starts at -1, so the first read while unloaded always reloads.
                // Example: after loadAd at t=0 s, a read at 60 s does nothing, and a read at 130 s
                // reloads and sets lastLoadTime to 130 s.
                if (System.currentTimeMillis() - lastLoadTime > 120000) {
                    lastLoadTime = System.currentTimeMillis()
                    loadPlacement(
                        App.instance!!.applicationContext,
                        "FACEBOOK_NATIVE_PLACEMENT_ID"
                    )
                        .subscribe()
                }
            }
            return field
        }
        private set

    private var lastLoadTime: Long = -1

    private val adType = 1

    private val subject by lazy {
        PublishSubject.create<Boolean>()
    }

    fun loadAd(context: Context): Observable<Boolean> {
        lastLoadTime = System.currentTimeMillis()
        loadPlacement(context, "FACEBOOK_NATIVE_PLACEMENT_ID").subscribe()
        return subject
    }

    /**
     * Loads a Facebook native ad for the given placement.
     */
    private fun loadPlacement(context: Context, adId: String): Observable<Boolean> {
        adProvider = FacebookNativeAd()
        // When subscribed, the create block runs on the main thread, and with it the Facebook
        // loadAd call; its emitter is never used, so this Observable itself emits nothing.
        return Observable
            .create<Boolean> {
                adProvider?.loadAd(context, adId, object : AdLoadListener {
                    override fun onLoadFailed() {
                        loadVendorAd(context).subscribe()
                        loadInterstitialAd(context)
                    }

                    override fun onLoaded(ad: Any?) {
                        adLoaded = true
                        subject.onNext(true)
                        // After onComplete the PublishSubject drops later onNext calls, so the
                        // outcomes of subsequent reloads reach no subscriber.
                        subject.onComplete()
                    }
                })
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
    }

    private fun loadInterstitialAd(context: Context): Observable<Boolean> {
        return Observable.create<Boolean> {
            adProvider?.loadAd(context, "FACEBOOK_SECOND_PLACEMENT_ID", object :
                AdLoadListener {
                override fun onLoadFailed() {
                    loadVendorAd(context).subscribe()
                    adProvider = null
                    subject.onNext(false)
                }

                override fun onLoaded(ad: Any?) {
                    adLoaded = true
                    subject.onNext(true)
                }
            })
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
    }

    private fun loadVendorAd(context: Context): Observable<Boolean> {
        // adProvider is set before subscription, so createView and bindView see the vendor
        // provider while it is still loading; its loadAd runs on the io scheduler.
        adProvider = NativeDuAdConfig()
        return Observable.create<Boolean> {
            adProvider?.loadAd(
                context,
                "100000",
                object : AdLoadListener {
                    override fun onLoadFailed() {
                        // Clearing adProvider makes createView and bindView throw through !! until
                        // another load sets it.
                        adProvider = null
                        subject.onNext(false)
                    }

                    override fun onLoaded(ad: Any?) {
                        subject.onNext(true)
                        adLoaded = true
                    }
                })
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * isNative picks the native or the banner factory of the current provider; a null provider
     * throws NullPointerException.
     */
    fun createView(context: Context, parent: ViewGroup, isNative: Boolean = false): View {
        return if (isNative) adProvider?.createNativeView(
            context,
            parent
        )!! else adProvider?.createBannerView(
            context,
            parent
        )!!
    }

    fun bindView(view: View, position: Int, isNative: Boolean = false) {
        if (isNative) adProvider!!.bindNativeView(view, position)
        else adProvider!!.bindBannerView(view, position)
    }

    fun destroy() {
        adProvider?.destroy()
    }

    interface AdLoadListener {
        fun onLoaded(ad: Any?)
        fun onLoadFailed()
    }

    companion object Factory {

        /**
         * Holder is initialized on first access to instance, so the AdManager is created lazily
         * and only once.
         */
        private object Holder {
            val manager = AdManager()
        }

        val instance: AdManager get() = Holder.manager
    }
}
