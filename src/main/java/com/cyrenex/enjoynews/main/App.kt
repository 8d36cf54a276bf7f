/*
 * Sets up process-wide state once. onCreate stores the instance first, prepares PrefsUtils,
 * logging and the ad library, then registers an activity tracker and a connectivity receiver that
 * live as long as the process. The tracker keeps the activities list in creation order, adding
 * each activity on create and removing it on destroy.
 */
package com.cyrenex.enjoynews.main

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import com.cyrenex.enjoynews.ad.duad.DuAdInitializer
import com.cyrenex.enjoynews.status.StatusMessages
import com.cyrenex.enjoynews.util.AppLogger
import com.cyrenex.enjoynews.util.NetworkUtils
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.RxBus

class App : Application() {

    companion object {
        /**
         * Set in onCreate, before any activity or utility asks for it.
         */
        var instance: App? = null
            /**
             * Only onCreate writes it; readers get a nullable and see null until onCreate has run.
             */
            private set
    }

    /**
     * Every created activity, oldest first, until it is destroyed. BaseActivity's swipe back
     * takes the last one as the top and reveals the one before it.
     */
    val activities = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        // PrefsUtils must be ready before any read or write.
        PrefsUtils.init(this, "enjoynews")
        AppLogger.init()
        DuAdInitializer.init(this)
        // Registered before any activity exists, so the list starts with the first screen.
        registerActivityLifecycleCallbacks(ActivityTracker())
        // Registered on the application and never unregistered. Connectivity change is a sticky
        // broadcast, so onReceive can run right after this call and post a ConnectionEvent at
        // startup when the device is online.
        registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Activity doesn't override equals, so this removes that very object; a recreated
            // activity is a new object, added at the end.
            activities.remove(activity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Posts a ConnectionEvent whenever a connectivity change leaves the device online, so the
     * visible news page fetches again.
     */
    private class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                RxBus.getInstance()?.post(StatusMessages.ConnectionEvent())
            }
        }
    }
}
