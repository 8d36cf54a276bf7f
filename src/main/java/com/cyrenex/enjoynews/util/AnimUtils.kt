/*
 * Starts one-off animations on views: either a view animation loaded from a resource id, or a
 * property animation of a view's rotation.
 */
package com.cyrenex.enjoynews.util

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator

object AnimUtils {

    fun playAnimation(context: Context, view: View, id: Int) {
        view.startAnimation(AnimationUtils.loadAnimation(context, id))
    }


    fun rotateView(view: View, from:Float, to: Float) {
        // Turns the view from `from` to `to` degrees over 800 ms, starting 200 ms after start()
        // and slowing near the end; for example, 0f to 180f leaves it upside down.
        ObjectAnimator.ofFloat(view, "rotation", from, to)
                .setDuration(800)
                .apply {
                    interpolator = DecelerateInterpolator()
                    startDelay = 200
                }.start()
    }


}
