/*
 * Runs one ApiServer for the whole JVM, starts the app through its splash, and drives
 * Robolectric's main looper until server answers land. server is created the first time the object
 * is touched, so tests that need answers refer to it before building activities. startMain,
 * idleUntil and leaveWhileLoading all run the main looper because the app's callbacks arrive
 * there. boundRows and rowTitles read a RecyclerView through its adapter, so rows count even when
 * they were never laid out.
 */
package com.cyrenex.enjoynews

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.server.ApiServer
import com.cyrenex.enjoynews.splash.SplashActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * A device without Google Play services: Audience Network's advertising-id lookup can't bind.
 * Outside TestServer, so that tests with no need of the server don't start it.
 */
fun noPlayServices() {
    shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
}

/**
 * The stand-in API server, one for the JVM, on the port of the URL that the build gives the app
 * (enjoynews.api.url, set for every test: ApiHolder's Retrofit is built once, at the first request).
 */
object TestServer {
    /**
     * Built and started on first touch of TestServer, on the port of the system property's URL, so
     * the app's requests land on it; a missing property makes URL throw and fails the first test
     * that touches it.
     */
    val server = ApiServer().also { it.start(URL(System.getProperty("enjoynews.api.url")).port) }

    /**
     * The start job: the splash chain (phone permission, auth, ad load) until it opens the main
     * screen, which is then started.
     */
    fun startMain(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        noPlayServices()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Captured inside the wait so that the intent found there can be checked and reused
        // afterwards.
        var next: Intent? = null
        idleUntil("the splash chain never opened the main screen") {
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        // The splash must have opened MainActivity, not another screen.
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // The main screen is built from the very intent the splash started, extras included.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Runs the main looper until done, as the answers of the server arrive on it.
     */
    fun idleUntil(failure: String, done: () -> Boolean) {
        // Sixty seconds of wall time, since answers come over a real socket; a condition that
        // never turns true fails with the given message.
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue(failure, System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the server and network threads time to answer before the looper is
            // idled again.
            Thread.sleep(50)
        }
    }

    /**
     * Runs load with the requests it sends held until the screen is gone, then lets them go: no
     * answer may reach the closed screen (a late answer that does ends in an error toast).
     */
    fun leaveWhileLoading(screen: ActivityController<*>, load: () -> Unit) {
        // The TestScheduler stands in for the io scheduler, so requests subscribed on io during
        // load only queue until triggerActions.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            load()
            // Destroyed first, so every queued request runs only after the screen is gone.
            screen.destroy()
            io.triggerActions()
        } finally {
            // Reset even when load throws, so later tests get the real io scheduler back.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // A second for the answers to return over the network, then the looper delivers them; any
        // toast means an answer reached the closed screen.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }

    /**
     * A list's rows as its adapter creates and binds them.
     */
    @Suppress("UNCHECKED_CAST")
    fun boundRows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        // The unchecked cast lets createViewHolder and bindViewHolder take the adapter's own
        // holder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map {
            // Each position gets a fresh holder of its own view type, bound directly, so this
            // covers rows that are off screen.
            adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }
        }
    }

    /**
     * The titles of a list's rows as its adapter binds them; ad rows have none.
     */
    fun rowTitles(list: RecyclerView): List<String> =
            boundRows(list).mapNotNull { it.itemView.findViewById<TextView>(R.id.title)?.text?.toString() }
}
