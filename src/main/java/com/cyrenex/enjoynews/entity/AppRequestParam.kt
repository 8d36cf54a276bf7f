/*
 * Holds the fields of one app request. Unset numbers default to -1 and unset strings to null,
 * while time defaults to the moment of creation in milliseconds. Equality, hashing and the text
 * form all cover the same nine fields, so two instances built in different milliseconds are
 * unequal even when every other field matches.
 */
package com.cyrenex.enjoynews.entity

class AppRequestParam(val catId: Int = -1, val type: Int = -1,
                      val publishedTime: String? = null, val pageNum: Int = -1,
                      val time: Long = System.currentTimeMillis(), val deviceId: Int = -1,
                      val data: String? = null, val uid: Int = -1, val id: Long = -1) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppRequestParam) return false

        return catId == other.catId &&
                type == other.type &&
                publishedTime == other.publishedTime &&
                pageNum == other.pageNum &&
                time == other.time &&
                deviceId == other.deviceId &&
                data == other.data &&
                uid == other.uid &&
                id == other.id
    }

    /**
     * Folds the nine fields in the same order as equals, using the multiplier 31, and counts a
     * null string as 0. For example, id = -1 adds Long.hashCode(-1), which is 0.
     */
    override fun hashCode(): Int {
        var result = catId
        result = 31 * result + type
        result = 31 * result + (publishedTime?.hashCode() ?: 0)
        result = 31 * result + pageNum
        result = 31 * result + time.hashCode()
        result = 31 * result + deviceId
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + uid
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppRequestParam(catId=$catId, type=$type, publishedTime=$publishedTime, pageNum=$pageNum, " +
                "time=$time, deviceId=$deviceId, data=$data, uid=$uid, id=$id)"
    }
}
