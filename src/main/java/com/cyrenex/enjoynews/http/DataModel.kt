package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

/**
 * Base of every BaseResponse payload. Calls without a payload of their own (collect,
 * cancelCollect) answer with it as is.
 */
@Keep
open class DataModel
