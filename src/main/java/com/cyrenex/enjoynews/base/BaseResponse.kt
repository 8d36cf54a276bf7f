/*
 * Kept out of code shrinking; data defaults to null when a response carries none.
 */
package com.cyrenex.enjoynews.base

import android.support.annotation.Keep
import com.cyrenex.enjoynews.http.DataModel

@Keep
data class BaseResponse<T : DataModel>(
    val code: Int,
    val msg: String,
    val result: Int,
    val data: T? = null
)
