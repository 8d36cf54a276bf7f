package com.cyrenex.enjoynews.ad.duad

import android.content.Context
import com.duapps.ad.base.DuAdNetwork
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException

object DuAdInitializer {
    fun init(context: Context) {
        DuAdNetwork.init(context, readConfigJson(context))
    }

    /**
     * Returns the whole json.txt asset decoded with the platform default charset, or null on
     * IOException, which init passes straight to DuAdNetwork.init.
     */
    fun readConfigJson(context: Context): String? {
        var stream: BufferedInputStream? = null
        return try {
            stream = BufferedInputStream(context.assets.open("json.txt"))
            val buf = ByteArrayOutputStream()
            val b = ByteArray(4096)
            var tmp = stream.read(b)
            // read returns -1 at end of stream, which ends the loop.
            while (tmp > 0) {
                buf.write(b, 0, tmp)
                tmp = stream.read(b)
            }
            buf.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            closeQuietly(stream)
        }
    }

    private fun closeQuietly(closeable: Closeable?) {
        closeable?.close()
    }
}
