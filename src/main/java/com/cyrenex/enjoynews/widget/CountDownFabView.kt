/*
 * Draws a countdown ring over a floating action button. Setting progress stores the value and
 * requests a redraw through postInvalidate. onDraw then strokes an arc that starts at the top and
 * runs clockwise. The arc's sweep is progress measured against 1450 units for a full circle.
 */
package com.cyrenex.enjoynews.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet

class CountDownFabView : FloatingActionButton {

    private val mRingPainter: Paint by lazy { createRingPaint() }
    private val arcRect: RectF = RectF()
    /**
     * These lazy values read the view size on first access, which is the first draw with positive
     * progress. They are not recomputed if the view is resized later.
     */
    private val mCenterX : Int by lazy { width / 2 }
    private val mCenterY : Int by lazy { height / 2 }
    /**
     * The 12-pixel inset keeps the 10-pixel stroke inside the view. For a button 120 pixels wide,
     * this gives centre 60, radius 48 and a rect from 12 to 108.
     */
    private val mRadius: Float by lazy { width / 2 - 12f }
    private val duration: Double = 1450.0

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context) : super(context)

    var progress: Long = 0
        set(value) {
            field = value
            postInvalidate()
        }

    private fun createRingPaint() = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#E54258")
        style = Paint.Style.STROKE
        strokeWidth = 10f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // When progress is zero or negative, only the button itself is drawn.
        if (progress > 0) {
            arcRect.run {
                left = mCenterX - mRadius
                top = mCenterY - mRadius
                right = (mCenterX - mRadius) + mRadius * 2
                bottom = (mCenterY - mRadius) + mRadius * 2
            }

            canvas?.apply {
                // Example: progress 725 sweeps 725 / 1450 × 360 = 180 degrees, a half ring from
                // the top to the bottom.
                drawArc(arcRect, -90f, (progress / duration * 360f).toFloat(), false, mRingPainter)
            }
        }
    }
}
