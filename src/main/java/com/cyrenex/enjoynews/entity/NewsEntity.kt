/*
 * Holds one news item and makes it Parcelable by hand, so it can be passed between Android
 * components in a Bundle or Intent. writeToParcel writes the fields in a fixed order, and the
 * nested creator reads them back in that same order. Any field that is added or moved must change
 * in both places together. The companion's CREATOR is the static field Android looks up to rebuild
 * instances.
 */
package com.cyrenex.enjoynews.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class NewsEntity(
        /**ID*/
        val id: Long = 0,
        /**标题*/
        val title: String? = null,
        /**内容*/
        val content: String? = null,
        /**发布时间*/
        val publishedtime: String? = null,
        /**作者*/
        val author: String? = null,
        /**封面图片*/
        val coverpic1: String? = null,
        /**分类ID*/
        val catId: Int = 2,
        /**语言*/
        val language: String? = null,
        /**新闻网页*/
        val sourceUrl: String? = null,
        /**分类名字*/
        val catName: String? = null,
        /**分类英文名字*/
        val catNameEn: String? = null,
        /**发布时间距今*/
        val timeAgo: String? = null,
        /**展示类型*/
        var showType: Int = 0,
        /**是否被收藏*/
        var collected: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This field order is the parcel's layout; createFromParcel must read in exactly this sequence
     * or values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(publishedtime)
        parcel.writeString(author)
        parcel.writeString(coverpic1)
        parcel.writeInt(catId)
        parcel.writeString(language)
        parcel.writeString(sourceUrl)
        parcel.writeString(catName)
        parcel.writeString(catNameEn)
        parcel.writeString(timeAgo)
        parcel.writeInt(showType)
        // collected is written as an int, 1 for true and 0 for false, which matches the != 0 test
        // on the read side.
        parcel.writeInt(if (collected) 1 else 0)
    }

    class NewsEntityCreator : Parcelable.Creator<NewsEntity> {
        override fun createFromParcel(source: Parcel): NewsEntity {
            return NewsEntity(
                    id = source.readLong(),
                    title = source.readString(),
                    content = source.readString(),
                    publishedtime = source.readString(),
                    author = source.readString(),
                    coverpic1 = source.readString(),
                    catId = source.readInt(),
                    language = source.readString(),
                    sourceUrl = source.readString(),
                    catName = source.readString(),
                    catNameEn = source.readString(),
                    timeAgo = source.readString(),
                    showType = source.readInt(),
                    collected = source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<NewsEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsEntity> = NewsEntityCreator()
    }
}
