/*
 * Holds one news category; @Keep stops shrinkers renaming or removing it.
 */
package com.cyrenex.enjoynews.entity

import android.support.annotation.Keep

@Keep
data class NewsCategoryEntity(
        val catId: Int,
        val catName: String?,
        val catNameEn: String?,
        val hasData: Boolean)
