/*
 * Reports whether the device currently has an active network that is connected.
 */
package com.cyrenex.enjoynews.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = cm?.activeNetworkInfo
        // Returns false when the connectivity service is missing or no network is active.
        return info != null && info.isConnected
    }
}
