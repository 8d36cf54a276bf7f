/*
 * Fetches one image URL for Glide with a blocking OkHttp call and hands back the response body as
 * a stream. loadData runs the request and keeps the body and the stream in fields. Glide calls
 * cleanup after reading the data, and cleanup closes the stream first, then the body.
 */
package com.cyrenex.enjoynews.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.util.ContentLengthInputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class OkHttpDataFetcher(private val client: OkHttpClient, private val url: GlideUrl): DataFetcher<InputStream> {

    // InputStream 流
    private var stream: InputStream? = null
    // 响应体
    private var responseBody: ResponseBody? = null

    // 加载数据并返回流
    override fun loadData(priority: Priority?): InputStream? {
        return loadStream(priority)
    }

    override fun cleanup() {
        if (stream != null) {
            try {
                stream!!.close()
                stream = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (responseBody != null) {
            responseBody!!.close()
            responseBody = null
        }

    }

    override fun getId(): String {
        return url.cacheKey
    }

    /**
     * Does nothing, so a request that has started runs until it completes or fails.
     */
    override fun cancel() {
    }
    fun loadStream(priority: Priority?): InputStream? {
        val requestBuilder = Request.Builder()
            .url(url.toStringUrl())
        url.headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        // The body is stored before the success check, so cleanup can still close it when a
        // response outside the 2xx range throws here.
        val response: Response = client.newCall(requestBuilder.build()).execute().apply {
            responseBody = body()
            if (!isSuccessful) {
                throw IOException("Request failed with code: ${code()}")
            }
        }
        // contentLength is -1 when the server sends no length.
        val contentLength = responseBody!!.contentLength()
        stream = ContentLengthInputStream.obtain(responseBody!!.byteStream(), contentLength)
        return stream
    }
}
