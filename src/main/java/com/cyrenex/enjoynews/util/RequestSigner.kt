/*
 * Turns a request's parameters into one signature string. The fields are joined as name==value
 * pairs separated by "#", together with a random number from 0 to 98 and the current time in
 * milliseconds. That text is then passed to Encryptor. Because of the random number and the time,
 * equal parameters give different input on each call.
 */
package com.cyrenex.enjoynews.util

import com.cyrenex.enjoynews.entity.AppRequestParam
import com.cyrenex.enjoynews.java.Encryptor
import java.util.Random

object RequestSigner {

    fun sign(bean: AppRequestParam): String? {

        // Null fields appear as the text "null" through string concatenation.
        val rawData = "catId==" + bean.catId +
                "#v0==" + nextRandom(99) +
                "#type==" + bean.type +
                "#v==" + System.currentTimeMillis() +
                "#publishedTime==" + bean.publishedTime +
                "#pageNum==" + bean.pageNum +
                "#time==" + bean.time +
                "#deviceId==" + bean.deviceId +
                "#data==" + bean.data +
                "#uid==" + bean.uid +
                "#id==" + bean.id

        var signature: String? = null

        try {
            signature = Encryptor.getInstance().encrypt(rawData)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return signature
    }

    private fun nextRandom(bound: Int): Int {
        return Random().nextInt(bound)
    }


}
