package com.cyrenex.enjoynews

import android.Manifest
import android.os.Looper
import android.support.design.widget.TabLayout
import android.widget.TextView
import com.cyrenex.enjoynews.main.App
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashChainReachesMainScreenWithThreeTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // a device without Google Play services: Audience Network's advertising-id lookup can't bind
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        val deadline = System.currentTimeMillis() + 60_000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(splash).nextStartedActivity
            Thread.sleep(50)
        }
        assertNotNull("the splash chain never opened the main screen", next)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tablayout)
        val titles = (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_item_title).text.toString()
        }
        println("main screen tabs: $titles")
        assertEquals(listOf("新聞", "視頻", "我的").size, titles.size)
        assertEquals(main.getString(R.string.title_news), titles[0])
    }
}
