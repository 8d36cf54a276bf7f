/*
 * Describes the server's calls for Retrofit. Each call returns an Observable of the whole
 * Response, so ResponseObserver sees the HTTP status and the BaseResponse body together, and a
 * non-2xx status arrives as a value instead of an error. Every payload type extends DataModel,
 * which ResponseObserver requires. Calls without input are plain GETs; all others are form posts
 * that send exactly one field.
 */
package com.cyrenex.enjoynews.http

import com.cyrenex.enjoynews.base.BaseResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Paths are relative to ApiHolder's base URL. Every call with parameters posts the signed string
 * from ApiRequests as the form field "data".
 */
interface ApiService {

    // The auth call may go out without a signature; Retrofit then leaves the field out.
    @FormUrlEncoded
    @POST("getAuth")
    fun getAuth(@Field("data") data: String?): Observable<Response<BaseResponse<AuthResponse>>>

    /**
     * Takes no input, so nothing is signed and no form body goes out.
     */
    @GET("getNewsCategories")
    fun getNewsCategories(): Observable<Response<BaseResponse<NewsResponse>>>

    @FormUrlEncoded
    @POST("loadNews")
    fun loadNews(@Field("data") data: String): Observable<Response<BaseResponse<NewsResponse>>>

    @FormUrlEncoded
    @POST("refreshNews")
    fun refreshNews(@Field("data") data: String): Observable<Response<BaseResponse<NewsResponse>>>

    @FormUrlEncoded
    @POST("getHotNews")
    fun getHotNews(@Field("data") data: String): Observable<Response<BaseResponse<NewsResponse>>>

    @FormUrlEncoded
    @POST("getRecommendNews")
    fun getRecommendNews(@Field("data") data: String): Observable<Response<BaseResponse<NewsResponse>>>

    /**
     * Declared as a property whose getter carries the GET, so Retrofit sees a getVideoCategories
     * method. Each read makes a new Observable, which sends its own request when subscribed.
     */
    @get:GET("getVideoCategories")
    val videoCategories: Observable<Response<BaseResponse<VideoResponse>>>

    @FormUrlEncoded
    @POST("loadVideos")
    fun loadVideos(@Field("data") data: String): Observable<Response<BaseResponse<VideoResponse>>>

    @FormUrlEncoded
    @POST("refreshVideos")
    fun refreshVideos(@Field("data") data: String): Observable<Response<BaseResponse<VideoResponse>>>

    @FormUrlEncoded
    @POST("getRecommendVideos")
    fun getRecommendVideos(@Field("data") data: String): Observable<Response<BaseResponse<VideoResponse>>>

    /**
     * The success of a collect or a cancel is told by the body code alone, since onData gets no
     * fields to read.
     */
    @FormUrlEncoded
    @POST("collect")
    fun collect(@Field("data") data: String): Observable<Response<BaseResponse<DataModel>>>

    @FormUrlEncoded
    @POST("cancelCollect")
    fun cancelCollect(@Field("data") data: String): Observable<Response<BaseResponse<DataModel>>>

    @FormUrlEncoded
    @POST("getNewsCollections")
    fun getNewsCollections(@Field("data") data: String): Observable<Response<BaseResponse<CollectionResponse>>>

    @FormUrlEncoded
    @POST("getVideoCollections")
    fun getVideoCollections(@Field("data") data: String): Observable<Response<BaseResponse<CollectionResponse>>>

    @FormUrlEncoded
    @POST("getNewsHistory")
    fun getNewsHistory(@Field("data") data: String): Observable<Response<BaseResponse<HistoryResponse>>>

    @FormUrlEncoded
    @POST("getVideoHistory")
    fun getVideoHistory(@Field("data") data: String): Observable<Response<BaseResponse<HistoryResponse>>>

    @FormUrlEncoded
    @POST("getReward")
    fun getReward(@Field("data") data: String): Observable<Response<BaseResponse<RewardResponse>>>

    /**
     * Shares getReward's payload type, so an ad-click answer is read the same way as a reward
     * answer.
     */
    @FormUrlEncoded
    @POST("reportAdClick")
    fun reportAdClick(@Field("data") data: String): Observable<Response<BaseResponse<RewardResponse>>>
}
