/*
 * Holds one video category; every field has a default, so a no-argument construction works.
 */
package com.cyrenex.enjoynews.entity

import android.support.annotation.Keep

@Keep
data class VideoCategoryEntity(
        val catId: Int = 0,
        val catName: String? = null,
        val catNameEn: String? = null
)
