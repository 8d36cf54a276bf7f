/*
 * Holds a shared map from status code strings, such as "404", to display text, plus the Event
 * types that BaseActivity and BaseFragment receive from RxBus in onEvent.
 */
package com.cyrenex.enjoynews.status

object StatusMessages {

    val messages = HashMap<String, String>()

    /**
     * Filled once, when the object is first used. The keys are strings, so an Int code must be
     * converted before lookup.
     */
    init {
        messages["-1"] = "Server Error"
        messages["0"] = "Failed"
        messages["1"] = "Success"
        messages["403"] = "Illegal Access"
        messages["404"] = "Not Found"
        messages["500"] = "500"
    }

    open class Event

    class ConnectionEvent: Event()

    class ResponseEvent: Event()

    class RetryEvent: Event()

    class CancelEvent: Event()

    class Code(val code: Int): Event() {
        companion object {
            /**
             * Private and mutable, but readable from outside only through the getters below, which
             * return 1 and 2.
             */
            private var REWARD_LIMITED_CODE = 1
            private var ALREADY_REWARDED_CODE = 2
            val rewardLimitedCode: Int
                get() = REWARD_LIMITED_CODE
            val alreadyRewardedCode: Int
                get() = ALREADY_REWARDED_CODE
        }
    }
}
