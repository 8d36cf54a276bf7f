/*
 * Plugs OkHttp into Glide's loading path. The factory builds a loader around one client, and the
 * loader creates a new OkHttpDataFetcher for each GlideUrl request, so every fetch shares that
 * client.
 */
package com.cyrenex.enjoynews.glide

import android.content.Context
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import java.io.InputStream
import okhttp3.OkHttpClient

class OkHttpModelLoader(private val client: OkHttpClient): ModelLoader<GlideUrl, InputStream> {

    override fun getResourceFetcher(model: GlideUrl, width: Int, height: Int): DataFetcher<InputStream> {
        return createFetcher(model, width, height)
    }

    /**
     * Width and height are ignored, because the fetcher needs only the URL.
     */
    fun createFetcher(model: GlideUrl, width: Int, height: Int): DataFetcher<InputStream> {
        return OkHttpDataFetcher(client, model)
    }

    class OkHttpModelLoaderFactory(private val client: OkHttpClient = ClientHolder.getOrCreateClient()): ModelLoaderFactory<GlideUrl, InputStream> {

        companion object ClientHolder {

            @Volatile
            private var sharedClient: OkHttpClient? = null

            /**
             * Uses double-checked locking. The volatile field lets the unlocked check skip the
             * lock once a client exists, and the second check inside the lock stops two threads
             * from each creating a client. This lazy client is used only when the factory is built
             * without one.
             */
            private fun getOrCreateClient(): OkHttpClient {
                if (sharedClient == null) {
                    synchronized(OkHttpModelLoaderFactory::class.java) {
                        if (sharedClient == null) {
                            sharedClient = OkHttpClient()
                        }
                    }
                }
                return sharedClient!!
            }
        }

        override fun build(context: Context, factories: GenericLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpModelLoader(client)
        }

        /**
         * Releases nothing, and the client is left open.
         */
        override fun teardown() {
        }
    }
}
