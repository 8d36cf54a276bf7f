/*
 * Gson model of a news feed reply that maps server keys to Kotlin names through @SerializedName.
 * Every list is nullable because Gson leaves a field null when its key is absent. These lists use
 * Gson's default parsing, with no custom adapter.
 */
package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.cyrenex.enjoynews.entity.NewsCategoryEntity
import com.cyrenex.enjoynews.entity.NewsEntity

@Keep
data class NewsResponse(
        @SerializedName("category")
        val categories: List<NewsCategoryEntity>?,
        @SerializedName("newsTitle")
        val articles: List<NewsEntity>?,
        @SerializedName("hotNews")
        val hotNews: List<NewsEntity>?,
        @SerializedName("recommend")
        val recNews: List<NewsEntity>?
) : DataModel()
