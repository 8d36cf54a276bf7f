// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (the pre-20 listener), which
// no registry here serves.
package com.google.android.gms.ads

/**
 * No onAdOpened, unlike Google's.
 */
abstract class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdClosed() {
    }

    open fun onAdLeftApplication() {
    }
}
