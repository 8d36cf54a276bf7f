// Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebSettings, which no registry here
// serves. It hands on to the platform android.webkit.WebSettings of the stand-in WebView.
package com.tencent.smtt.sdk

/**
 * Has only two setters; X5's also include setJavaScriptEnabled and others.
 */
class WebSettings(private val settings: android.webkit.WebSettings) {

    /**
     * Left out of the public SDK since API 33, where the platform keeps it as a deprecated method
     * that does nothing (android-all 15 has it); older platforms still enable the cache with it.
     */
    @Suppress("DEPRECATION")
    fun setAppCacheEnabled(flag: Boolean) {
        settings.setAppCacheEnabled(flag)
    }

    fun setDefaultTextEncodingName(encoding: String) {
        settings.defaultTextEncodingName = encoding
    }
}
