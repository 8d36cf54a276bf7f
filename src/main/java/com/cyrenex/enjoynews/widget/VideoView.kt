package com.cyrenex.enjoynews.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd
import com.cyrenex.enjoynews.util.AppLogger

class VideoView: JzvdStd {

    private var stateListener: OnVideoStateListener? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context) : super(context)

    interface OnVideoStateListener {
        fun getDecorView(state: State)
        // The default empty body lets implementers skip progress updates.
        fun onProgress(current: Int, total: Int) {
            // do nothing
        }
    }

    enum class State {
        NORMAL, PREPARING, PREPARED, PLAYING, PAUSE, ERROR, AUTOCOMPLETE
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    fun setOnVideoStateListener(listener: OnVideoStateListener) {
        stateListener = listener
    }

    override fun onStateNormal() {
        // Each override runs the base call first, then logs and forwards the matching State. With
        // no listener, only the log happens.
        super.onStateNormal()
        AppLogger.logWarning("video state normal")
        stateListener?.getDecorView(State.NORMAL)
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        AppLogger.logWarning("video state preparing")
        stateListener?.getDecorView(State.PREPARING)
    }

    override fun onStatePrepared() {
        super.onStatePrepared()
        AppLogger.logWarning("video state prepared")
        stateListener?.getDecorView(State.PREPARED)
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        AppLogger.logWarning("video state playing")
        stateListener?.getDecorView(State.PLAYING)
    }

    override fun onStatePause() {
        super.onStatePause()
        AppLogger.logWarning("video state pause")
        stateListener?.getDecorView(State.PAUSE)
    }

    override fun onStateError() {
        super.onStateError()
        AppLogger.logWarning("video state error")
        stateListener?.getDecorView(State.ERROR)
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        AppLogger.logWarning("video state autocomplete")
        stateListener?.getDecorView(State.AUTOCOMPLETE)
    }

    override fun onError(current: Int, total: Int) {
        // Values are passed to the listener unchanged after the base call.
        super.onError(current, total)
        stateListener?.onProgress(current, total)
    }

    fun resetVideo() {
        startVideo()
    }
}
