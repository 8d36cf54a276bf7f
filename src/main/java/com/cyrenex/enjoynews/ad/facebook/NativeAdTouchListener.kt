/*
 * Counts a third-party ad click each time a touch on the view ends. It returns false so the event
 * still reaches the view's normal handling.
 */
package com.cyrenex.enjoynews.ad.facebook

import android.view.MotionEvent
import android.view.View
import com.cyrenex.enjoynews.ad.b.AdClickTracker

object NativeAdTouchListener : View.OnTouchListener {
    override fun onTouch(
            v: View?,
            event: MotionEvent
    ): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            AdClickTracker.reportThirdPartyClick()
        }
        return false
    }
}
