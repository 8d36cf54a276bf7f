/*
 * Reports ad clicks from a RelativeLayout that hosts ad content. A caller first names a slot with
 * setPendingPosition. After that, each ACTION_UP that reaches dispatchTouchEvent pushes the slot
 * into a PublishSubject. Every constructor subscribes to that subject with a two-second throttle
 * and maps values to AdClickTracker: slot 3 reports an AdMob click, slot 1 a banner click, and any
 * other value reports nothing.
 */
package com.cyrenex.enjoynews.widget

import io.reactivex.subjects.PublishSubject
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.cyrenex.enjoynews.ad.b.AdClickTracker
import java.util.concurrent.TimeUnit

class RelativeLayoutForDu : RelativeLayout {

    /**
     * Nothing here clears this flag once it is set, so every later tap reports the last position
     * given.
     */
    private var touchPending = false
    private var pendingPosition = 0
    private val positionSubject: PublishSubject<Int> = PublishSubject.create()

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // throttleFirst passes the first value in each 2000 ms window and drops the rest, so a
        // quick double tap is reported once.
        positionSubject.throttleFirst(2000, TimeUnit.MILLISECONDS).subscribe {
            when (it) {
                3 -> AdClickTracker.reportAdmobClick()
                1 -> AdClickTracker.reportBannerClick()
            }
        }
    }

    constructor(context: Context) : super(context) {
        positionSubject.throttleFirst(2000, TimeUnit.MILLISECONDS).subscribe {
            when (it) {
                3 -> AdClickTracker.reportAdmobClick()
                1 -> AdClickTracker.reportBannerClick()
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        positionSubject.throttleFirst(2000, TimeUnit.MILLISECONDS).subscribe {
            when (it) {
                3 -> AdClickTracker.reportAdmobClick()
                1 -> AdClickTracker.reportBannerClick()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This check runs before the event is passed on, so the click is reported whether or not a
        // child handles the tap.
        if(ev.action == MotionEvent.ACTION_UP && touchPending) {
            positionSubject.onNext(pendingPosition)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setPendingPosition(position: Int) {
        touchPending = true
        pendingPosition = position
    }

}
