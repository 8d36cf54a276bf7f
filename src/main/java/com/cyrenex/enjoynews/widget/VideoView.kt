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

    override fun f() {
        // Each override runs the base call first, then logs and forwards the matching State. With
        // no listener, only the log happens.
        super.f()
        AppLogger.logWarning("video state normal")
        stateListener?.getDecorView(State.NORMAL)
    }

    override fun g() {
        super.g()
        AppLogger.logWarning("video state preparing")
        stateListener?.getDecorView(State.PREPARING)
    }

    override fun h() {
        super.h()
        AppLogger.logWarning("video state prepared")
        stateListener?.getDecorView(State.PREPARED)
    }

    override fun i() {
        super.i()
        AppLogger.logWarning("video state playing")
        stateListener?.getDecorView(State.PLAYING)
    }

    override fun j() {
        super.j()
        AppLogger.logWarning("video state pause")
        stateListener?.getDecorView(State.PAUSE)
    }

    override fun k() {
        super.k()
        AppLogger.logWarning("video state error")
        stateListener?.getDecorView(State.ERROR)
    }

    override fun l() {
        super.l()
        AppLogger.logWarning("video state autocomplete")
        stateListener?.getDecorView(State.AUTOCOMPLETE)
    }

    override fun b(current: Int, total: Int) {
        // Values are passed to the listener unchanged after the base call.
        super.b(current, total)
        stateListener?.onProgress(current, total)
    }

    fun resetVideo() {
        d()
    }
}
