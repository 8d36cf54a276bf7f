/*
 * Shows or preloads ads into a container; AdController treats onClosed as its cue to fall back.
 */
package com.cyrenex.enjoynews.ad.b

import android.view.ViewGroup

/**
 * Ad display strategy.
 */
interface AdStrategy {

    fun show(container: ViewGroup, listener: AdController.AdCloseListener?)

    fun preload(container: ViewGroup, listener: AdController.AdCloseListener?)

    fun destroy()
}
