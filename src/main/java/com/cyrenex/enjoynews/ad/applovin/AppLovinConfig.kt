/*
 * Plain mutable holder of display flags, a retry counter and a lateinit mute state, set before
 * reading.
 */
package com.cyrenex.enjoynews.ad.applovin

class AppLovinConfig {
    var ready: Boolean = false
    var fullscreen: Boolean = false
    lateinit var muteState: MuteState
    var muted: Boolean = false
    var visible: Boolean = false
    var retryCount: Int = 0

    enum class MuteState {
        UNSPECIFIED,
        UNMUTED,
        MUTED
    }
}
