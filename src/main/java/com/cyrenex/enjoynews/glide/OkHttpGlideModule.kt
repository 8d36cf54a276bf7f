/*
 * Configures Glide at startup. Images are cached on disk in the app's internal cache, and GlideUrl
 * loads are routed through OkHttpModelLoader, using an OkHttp client built with its own SSL socket
 * factory.
 */
package com.cyrenex.enjoynews.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.GlideModule
import java.io.InputStream
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import okhttp3.OkHttpClient

class OkHttpGlideModule : GlideModule {
    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // The cache size is in bytes, so 100_000_000 gives about 95 MiB in the image_cache folder.
        builder?.setDiskCache(InternalCacheDiskCacheFactory(context, "image_cache", 100_000_000))
    }

    override fun registerComponents(context: Context?, glide: Glide?) {
        val client = OkHttpClient()
            .newBuilder()
            .sslSocketFactory(createSslSocketFactory()!!)
            .build()
        glide?.register(GlideUrl::class.java, InputStream::class.java, OkHttpModelLoader.OkHttpModelLoaderFactory(client))
    }

    /**
     * Returns null if the SSL context cannot be obtained or initialised, after printing the
     * exception. In that case the !! in registerComponents throws a NullPointerException.
     */
    private fun createSslSocketFactory(): SSLSocketFactory? {
        var socketFactory: SSLSocketFactory? = null
        try {
            val sslContext = SSLContext.getInstance("SSL")
            // Null trust managers: the platform's default certificate checks apply
            sslContext.init(null, null, SecureRandom())
            socketFactory = sslContext.socketFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return socketFactory
    }
}
