// Stand-in for the Tencent X5 SDK's com.tencent.smtt.sdk.WebChromeClient, which no registry here
// serves. The stand-in WebView bridges the platform client's callbacks to it.
package com.tencent.smtt.sdk

/**
 * Declares only onProgressChanged, unlike the X5 client, which also has onReceivedTitle and
 * others.
 */
open class WebChromeClient {
    open fun onProgressChanged(view: WebView, newProgress: Int) {
    }
}
