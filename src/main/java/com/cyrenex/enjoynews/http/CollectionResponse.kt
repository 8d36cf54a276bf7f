/*
 * Gson model that reads an article list from the "news" key and a video list from "video". Both
 * lists pass through ListTypeAdapterFactory and stay nullable, so callers must handle a missing
 * key.
 */
package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.entity.VideoEntity
import com.cyrenex.enjoynews.http.gson.ListTypeAdapterFactory

@Keep
data class CollectionResponse(
        @field:JsonAdapter(value = ListTypeAdapterFactory::class)
        @SerializedName("news")
        val articles: List<NewsEntity>?,
        @field:JsonAdapter(value = ListTypeAdapterFactory::class)
        @SerializedName("video")
        val videos: List<VideoEntity>?
) : DataModel()
