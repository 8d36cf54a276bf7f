/*
 * Extends the JZVideo standard player so that one listener can follow its playback states. Each
 * state hook first runs the player's own handling, then logs the state, then passes the matching
 * State value to the listener if one is set. Errors are forwarded to the listener through onError
 * in the same way.
 */
package com.cyrenex.enjoynews.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd
import com.cyrenex.enjoynews.util.AppLogger

class VideoView: JzvdStd {

    /**
     * Holds at most one listener. Each call to setOnVideoStateListener replaces the previous one,
     * and nothing here clears it.
     */
    private var stateListener: OnVideoStateListener? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context) : super(context)

    interface OnVideoStateListener {
        fun onStateChanged(state: State)
        // The default empty body lets implementers skip player errors.
        fun onError(what: Int, extra: Int) {
            // do nothing
        }
    }

    enum class State {
        /**
         * Each value is sent by exactly one of the overridden state hooks below.
         */
        NORMAL, PREPARING, PREPARED, PLAYING, PAUSE, ERROR, AUTOCOMPLETE
    }

    fun setOnVideoStateListener(listener: OnVideoStateListener) {
        stateListener = listener
    }

    override fun onStateNormal() {
        super.onStateNormal()
        AppLogger.logWarning("video state normal")
        stateListener?.onStateChanged(State.NORMAL)
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        AppLogger.logWarning("video state preparing")
        stateListener?.onStateChanged(State.PREPARING)
    }

    override fun onStatePrepared() {
        super.onStatePrepared()
        AppLogger.logWarning("video state prepared")
        stateListener?.onStateChanged(State.PREPARED)
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        AppLogger.logWarning("video state playing")
        stateListener?.onStateChanged(State.PLAYING)
    }

    override fun onStatePause() {
        super.onStatePause()
        AppLogger.logWarning("video state pause")
        stateListener?.onStateChanged(State.PAUSE)
    }

    override fun onStateError() {
        super.onStateError()
        AppLogger.logWarning("video state error")
        stateListener?.onStateChanged(State.ERROR)
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        AppLogger.logWarning("video state autocomplete")
        stateListener?.onStateChanged(State.AUTOCOMPLETE)
    }

    override fun onError(what: Int, extra: Int) {
        // The player's own error handling runs before the listener receives the codes.
        super.onError(what, extra)
        stateListener?.onError(what, extra)
    }

    fun resetVideo() {
        // Starts playback again through the player's own startVideo path; this method resets
        // nothing else.
        startVideo()
    }
}
