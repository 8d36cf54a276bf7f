/*
 * Every public member builds one AppRequestParam, fills the fields its call needs together with
 * the stored device_id, and hands it to sign. The caller passes the resulting string, or null, to
 * ApiService as the "data" field. The device id is read from PrefsUtils on each call rather than
 * cached, so params built after getAuth's answer is stored carry the new uid without a restart.
 * The property members are getters too: each read builds and signs a new param.
 */
package com.cyrenex.enjoynews.http

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.cyrenex.enjoynews.entity.AppRequestParam
import com.cyrenex.enjoynews.util.PrefsUtils
import com.cyrenex.enjoynews.util.RequestSigner

/**
 * Builds the params of each call and returns them signed, the string ApiService sends. A null
 * return means signing failed.
 */
object ApiRequests {

    /**
     * The uid the server gave at auth, -1 before that.
     */
    private val deviceId: Int
        get() = PrefsUtils.getInt("device_id")

    /**
     * This is the single path to RequestSigner, and a null it returns goes straight to the caller,
     * which is why every builder can return null.
     */
    private fun sign(param: AppRequestParam): String? = RequestSigner.sign(param)

    /**
     * For getAuth: the device's Android ID in data. The server answers with the uid stored as
     * device_id.
     */
    @SuppressLint("HardwareIds")
    fun getAuthParams(context: Context): String? =
            sign(AppRequestParam(deviceId = deviceId,
                    data = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)))

    /**
     * Sets no field at all, so only AppRequestParam's defaults are signed and not even the device
     * id goes along.
     */
    fun getEmptyParams(): String? = sign(AppRequestParam())

    /**
     * Only the device id is set; every other field keeps its default.
     */
    fun getDeviceParams(): String? = sign(AppRequestParam(deviceId = deviceId))

    /**
     * First page of a news category.
     */
    fun getNewsParams(catId: Int): String? = sign(AppRequestParam(catId = catId, deviceId = deviceId))

    /**
     * First page of a video category.
     */
    fun getVideosParams(catId: Int): String? = sign(AppRequestParam(catId = catId, deviceId = deviceId))

    /**
     * News of a category newer (mode 1) or older (mode 2) than publishedTime.
     */
    fun getParamsWithTime(catId: Int, publishedTime: String, mode: Int): String? =
            sign(AppRequestParam(catId = catId, type = mode, publishedTime = publishedTime, deviceId = deviceId))

    /**
     * Collecting and uncollecting an item; type 1 is news, 2 video.
     */
    fun getCollectParams(id: Long, type: Int): String? = sign(AppRequestParam(type = type, deviceId = deviceId, id = id))

    /**
     * The reward for reading or watching an item; type 1 is news, 2 video.
     */
    fun getRewardParams(id: Long, type: Int): String? = sign(AppRequestParam(type = type, deviceId = deviceId, id = id))

    /**
     * Recommendations for item id of category catId.
     */
    fun getRecommendParams(catId: Int, id: Long): String? = sign(AppRequestParam(catId = catId, deviceId = deviceId, id = id))

    /**
     * The videos of a category after page pageNum.
     */
    fun getParamsForPage(catId: Int, pageNum: Int): String? =
            sign(AppRequestParam(catId = catId, pageNum = pageNum, deviceId = deviceId))

    // Ad click reports (AdClickTracker): each kind of ad sends its own type, so the server can
    // count rewards per kind.
    fun getBannerClickParams(): String? = sign(AppRequestParam(type = 1, deviceId = deviceId))

    /**
     * A getter rather than a stored value: each read signs a new param, so two reads can give
     * different strings.
     */
    val nativeClickParams: String?
        get() = sign(AppRequestParam(type = 2, deviceId = deviceId))

    val admobClickParams: String?
        get() = sign(AppRequestParam(type = 3, deviceId = deviceId))

    /**
     * Ad kinds take types 1 to 5 in the order declared here, banner first and the third-party kind
     * last.
     */
    fun getInterstitialClickParams(): String? = sign(AppRequestParam(type = 4, deviceId = deviceId))

    val thirdPartyClickParams: String?
        get() = sign(AppRequestParam(type = 5, deviceId = deviceId))
}
