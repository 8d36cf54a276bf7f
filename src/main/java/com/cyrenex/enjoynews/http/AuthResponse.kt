/*
 * Gson model of an authentication reply; @Keep stops code shrinking from renaming the fields Gson
 * matches.
 */
package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

@Keep
data class AuthResponse(
        val uid: Int,
        val icon: String? = null,
        val name: String? = null,
        val isUser: Boolean
) : DataModel()
