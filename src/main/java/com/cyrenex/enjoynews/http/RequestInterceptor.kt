/*
 * Adds the current app code as the appCode header on every request and leaves the rest of the
 * request unchanged before the chain goes on.
 */
package com.cyrenex.enjoynews.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the app code with every request, so the server can tell an app too old to serve
 * (ResponseObserver then posts the update event).
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces an appCode already set rather than adding a second one.
        val request = chain.request().newBuilder()
                .header("appCode", AppCodeHolder.code.toString())
                .build()
        return chain.proceed(request)
    }
}
