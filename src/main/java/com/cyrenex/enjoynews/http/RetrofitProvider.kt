/*
 * Hands out Retrofit builders that all share one lazily built OkHttpClient and use Gson conversion
 * with RxJava2 call adaptation. Callers supply the base URL and call build themselves, as
 * ApiHolder does.
 */
package com.cyrenex.enjoynews.http

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /**
     * The client is built on the first createRetrofitBuilder call and then reused, so every
     * Retrofit instance shares one connection pool and one RequestInterceptor.
     */
    private val httpClientLazy: Lazy<OkHttpClient> = lazy {
        OkHttpClientFactory.createOkHttpClient()
    }

    private val httpClient
        get() = httpClientLazy.value

    fun createRetrofitBuilder(apiUrl: String): Retrofit.Builder =
        Retrofit.Builder()
                .client(httpClient)
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

    private object OkHttpClientFactory {
        // Timeouts are a 10 s connect, a 30 s read and a 60 s write. retryOnConnectionFailure lets
        // OkHttp resend a request after some connection failures.
        fun createOkHttpClient(): OkHttpClient =
            OkHttpClient().newBuilder()
                    .addInterceptor(RequestInterceptor())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
    }
}
