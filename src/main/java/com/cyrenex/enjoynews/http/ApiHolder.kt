/*
 * Exposes one ApiService that is created on first read of api, from a Retrofit built by
 * RetrofitProvider with the base URL taken from the enjoynews.api.url system property, or a
 * default.
 */
package com.cyrenex.enjoynews.http

object ApiHolder {
    val api
        get() = apiLazy.value

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still create only one
     * service.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        ApiFactory.createApi()
    }

    private object ApiFactory {
        fun createApi(): ApiService =
                RetrofitProvider
                        .createRetrofitBuilder(System.getProperty("enjoynews.api.url", "http://m.app.example/EZRead/"))
                        .build()
                        .create(ApiService::class.java)
    }
}
