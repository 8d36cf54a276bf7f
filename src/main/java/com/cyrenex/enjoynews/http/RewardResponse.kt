/*
 * Gson model that reads the "point" key into coins, which is null when the key is absent.
 */
package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RewardResponse(
        @SerializedName("point")
        val coins: Int?
) : DataModel()
