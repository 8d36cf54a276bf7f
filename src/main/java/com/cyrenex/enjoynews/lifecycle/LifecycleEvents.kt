/*
 * Wraps the Event enum, whose ten values cover both activity and fragment lifecycle stages in one
 * type.
 */
package com.cyrenex.enjoynews.lifecycle

object LifecycleEvents {

    /**
      生命周期触发事件对象
     */
    enum class Event {
        CREATE,START,RESUME,PAUSE,STOP,DESTROY//activity会触发
        ,ATTACH, CREATE_VIEW, DESTROY_VIEW, DETACH//fragment会触发
    }

}
