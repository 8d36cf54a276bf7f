// Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebView, which no registry here serves.
// Like the X5 view it is a FrameLayout; it hands everything on to a platform android.webkit.WebView.
package com.tencent.smtt.sdk

import android.content.Context
import android.widget.FrameLayout

open class WebView(context: Context) : FrameLayout(context) {
    private val webView = android.webkit.WebView(context)

    val settings: WebSettings = WebSettings(webView.settings)

    /**
     * Bridged: the platform client installed here calls this client's callbacks with this view.
     */
    var webChromeClient: WebChromeClient? = null
        set(value) {
            field = value
            // Only onProgressChanged is forwarded, so other callbacks such as onReceivedTitle
            // never reach the client here, unlike the X5 view.
            webView.webChromeClient = if (value == null) null else object : android.webkit.WebChromeClient() {
                override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) {
                    value.onProgressChanged(this@WebView, newProgress)
                }
            }
        }

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        webView.loadDataWithBaseURL(baseUrl, data ?: "", mimeType, encoding, historyUrl)
    }

    fun clearCache(includeDiskFiles: Boolean) {
        webView.clearCache(includeDiskFiles)
    }

    fun clearFormData() {
        webView.clearFormData()
    }

    fun clearHistory() {
        webView.clearHistory()
    }

    fun stopLoading() {
        webView.stopLoading()
    }

    fun destroy() {
        removeView(webView)
        webView.destroy()
    }
}
