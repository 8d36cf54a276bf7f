/*
 * Starts the Du ad network with a configuration string read from the app asset json.txt.
 * readConfigJson reads the whole asset in 4096-byte chunks and returns it as text. If reading
 * throws an IOException it returns null, and init passes that null on to DuAdNetwork.init.
 */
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

    fun readConfigJson(context: Context): String? {
        var stream: BufferedInputStream? = null
        return try {
            stream = BufferedInputStream(context.assets.open("json.txt"))
            val buf = ByteArrayOutputStream()
            val chunk = ByteArray(4096)
            var count = stream.read(chunk)
            // read returns -1 at end of stream, which ends the loop.
            while (count > 0) {
                buf.write(chunk, 0, count)
                count = stream.read(chunk)
            }
            // Decodes the bytes with the platform default charset.
            buf.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            // Runs on both success and failure; stream is still null if opening the asset failed.
            closeQuietly(stream)
        }
    }

    private fun closeQuietly(closeable: Closeable?) {
        closeable?.close()
    }
}
