/*
 * Checks the banner fallback chain. Article and video screens show an AdMob AdView in their ad
 * containers. A failed AdMob top banner gives way to Facebook and then to a DU BannerAdView. A
 * failed AdMob bottom banner leads to a Facebook AdView that makes a request. The controller's
 * private ad objects are reached by reflection through field, and the test injects the AdMob
 * failure by calling that listener directly.
 */
package com.cyrenex.enjoynews.ad

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.TestServer
import com.cyrenex.enjoynews.noPlayServices
import com.cyrenex.enjoynews.ad.b.AdController
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.news.ArticleActivity
import com.cyrenex.enjoynews.video.VideoActivity
import com.cyrenex.enjoynews.widget.RelativeLayoutForDu
import com.duapps.ad.banner.BannerAdView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerChainTest {

    @Before
    fun device() {
        noPlayServices()
    }

    /**
     * The shown banner is taken to be the container's first child; this is null while nothing has
     * been added.
     */
    private fun banner(container: ViewGroup) = container.getChildAt(0)

    /**
     * getDeclaredField sees only the fields declared on the object's own runtime class, not
     * inherited ones, and throws if the name is absent.
     */
    private fun field(owner: Any, name: String): Any = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun articleAndVideoScreensShowBanners() {
        // ArticleActivity reads its entity from the news extra and VideoActivity from data; idling
        // runs whatever they posted before the containers are checked.
        val article = Robolectric.buildActivity(ArticleActivity::class.java, Intent().putExtra("news", NewsEntity(id = 1, title = "news 1", content = "<p>text</p>"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(banner(article.findViewById(R.id.banner_container)) is AdView)
        assertTrue(banner(article.findViewById(R.id.ad_container)) is AdView)
        val clip = VideoEntity(id = 1, catId = 1, title = "video 1", imgUrl = "http://localhost/1.png", videoUrl = "http://localhost/1.mp4")
        val video = Robolectric.buildActivity(VideoActivity::class.java, Intent().putExtra("data", clip)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(banner(video.findViewById(R.id.ad_container)) is AdView)
    }

    @Test
    fun failedAdMobFallsToFacebookWhoseFailureFallsToDu() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = RelativeLayoutForDu(activity)
        // showPrimaryAd starts the AdMob banner, whose pending load is then failed with code 2.
        val controller = AdController().apply { showPrimaryAd(container) }
        // The AdMob stand-in only answers loaded: fail its pending load the way the SDK reports it.
        (field(field(controller, "primaryAd"), "bannerView") as AdView).adListener!!.onAdFailedToLoad(2)
        // Facebook's SDK runs for real and fails with no network.
        val deadline = System.currentTimeMillis() + 30_000
        // The Facebook failure and the DU load both arrive on the main looper, so it is idled
        // every 50 ms until the container gains a child or 30 s pass.
        while (container.childCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(banner(container) is BannerAdView)
    }

    @Test
    fun failedAdMobBottomBannerFallsToAFacebookOneThatAsksForAnAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = AdController().apply { showSecondaryAd(RelativeLayoutForDu(activity)) }
        (field(field(controller, "secondaryAd"), "bigBannerView") as AdView).adListener!!.onAdFailedToLoad(2)
        val bottom = field(field(controller, "secondaryAd"), "bottomAdView") as com.facebook.ads.AdView
        // the SDK answers whoever listens when its request ends; with no network it fails
        var answered = false
        // This listener replaces the controller's own on this view; either callback counts as
        // proof that the view asked for an ad.
        bottom.setAdListener(object : AdListener {
            override fun onError(ad: Ad?, error: AdError?) { answered = true }
            override fun onAdLoaded(ad: Ad?) { answered = true }
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
        })
        TestServer.idleUntil("the bottom banner asked for no ad") { answered }
    }
}
