/*
 * Gson model of a video feed reply, with the page number read from "pagenum". All fields are
 * nullable, since Gson leaves absent keys null.
 */
package com.cyrenex.enjoynews.http

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.cyrenex.enjoynews.entity.VideoCategoryEntity
import com.cyrenex.enjoynews.entity.VideoEntity

@Keep
data class VideoResponse(
        @SerializedName("category")
        val categories: List<VideoCategoryEntity>?,
        @SerializedName("pagenum")
        val pageId: Int?,
        @SerializedName("videos")
        val videos: List<VideoEntity>?,
        @SerializedName("recommend")
        val recVideos: List<VideoEntity>?
) : DataModel()
