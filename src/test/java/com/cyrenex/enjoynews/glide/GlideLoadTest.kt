/*
 * Checks that Glide fetches images through the app's OkHttp module. A local HttpServer returns a
 * small PNG with a chosen status and records each request's User-Agent. One test binds a news row
 * and waits for the thumbnail's crossfade to hold the decoded bitmap. The other serves a 404 and
 * expects the request to fail with no drawable set.
 */
package com.cyrenex.enjoynews.glide

import android.graphics.Bitmap
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.cyrenex.enjoynews.R
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.news.adapter.NewsListAdapter
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GlideLoadTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled on the server's threads and read on the test thread, hence a copy-on-write list.
     */
    private val agents = CopyOnWriteArrayList<String>()
    /**
     * The handler reads this at request time, so a test sets it before starting a load.
     */
    private var status = 200
    /**
     * Port 0 lets the system pick a free port, which the tests read through server.address.port;
     * stop() shuts the server down after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // every answer carries a decodable PNG, so only the status tells success from failure
        createContext("/") { ex ->
            agents.add(ex.requestHeaders.getFirst("User-Agent"))
            ex.sendResponseHeaders(status, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Polls every 20 ms for up to 20 s and returns quietly on timeout, so the assertions that
     * follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun newsThumbnailLoadsThroughTheOkHttpModule() {
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val holder = NewsListAdapter().createHolder(list, 2)
        holder.bindData(NewsEntity(id = 7, coverpic1 = "http://localhost:${server.address.port}/news.png"), 0)
        val thumbnail = holder.itemView.findViewById<ImageView>(R.id.thumbnail)
        idleUntil { (thumbnail.drawable as? TransitionDrawable)?.getDrawable(1) is GlideBitmapDrawable }
        // A single request carrying OkHttp's User-Agent shows that the image went through OkHttp.
        assertEquals(listOf("okhttp/3.14.9"), agents)
        assertTrue((thumbnail.drawable as TransitionDrawable).getDrawable(1) is GlideBitmapDrawable)
    }

    @Test
    fun failingStatusFailsTheLoadEvenWithAnImageBody() {
        status = 404
        // A fixed size lets Glide start the request without waiting for the view to be laid out.
        val view = ImageView(app).apply { layoutParams = RecyclerView.LayoutParams(40, 40) }
        val request = GlideImageLoader.loadSkipMemoryCache(app, "http://localhost:${server.address.port}/icon.png", view).request
        idleUntil { request.isFailed || request.isComplete }
        assertEquals(listOf("okhttp/3.14.9"), agents)
        assertTrue(request.isFailed)
        assertNull(view.drawable)
    }
}
