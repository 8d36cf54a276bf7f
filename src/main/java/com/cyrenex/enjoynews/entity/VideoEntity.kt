package com.cyrenex.enjoynews.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class VideoEntity(
    val id: Long? = null,
    val catId: Int? = null,
    val imgUrl: String? = null,
    val sourceName: String? = null,
    val sourceType: String? = null,
    val title: String? = null,
    val duration: Long? = null,
    val videoUrl: String? = null,
    var viewType: Int = 1,
    var collected: Boolean = false
) : Parcelable {
    /**
     * Field order here must match createFromParcel exactly, since a parcel holds no field names;
     * add, remove or reorder fields in both places together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write id (Long)
        if (id != null) {
            // Nullable numbers are written as a flag (1 present, 0 null) followed by the value
            // only when present, so a null id takes one int and a set id takes an int plus a long.
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }

        // Write catId (Int)
        if (catId != null) {
            parcel.writeInt(1)
            parcel.writeInt(catId)
        } else {
            parcel.writeInt(0)
        }

        // Write imgUrl (String)
        parcel.writeString(imgUrl)

        // Write sourceName (String)
        parcel.writeString(sourceName)

        // Write sourceType (String)
        parcel.writeString(sourceType)

        // Write title (String)
        parcel.writeString(title)

        // Write duration (Long)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        } else {
            parcel.writeInt(0)
        }

        // Write videoUrl (String)
        parcel.writeString(videoUrl)

        // Write viewType (Int)
        parcel.writeInt(viewType)

        // Write collected (Boolean/Int)
        parcel.writeInt(if (collected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<VideoEntity> {
        override fun createFromParcel(parcel: Parcel): VideoEntity {
            // Read id (Long)
            val id = if (parcel.readInt() != 0) parcel.readLong() else null

            // Read catId (Int)
            val catId = if (parcel.readInt() != 0) parcel.readInt() else null

            // Read imgUrl (String)
            val imgUrl = parcel.readString()

            // Read sourceName (String)
            val sourceName = parcel.readString()

            // Read sourceType (String)
            val sourceType = parcel.readString()

            // Read title (String)
            val title = parcel.readString()

            // Read duration (Long)
            val duration = if (parcel.readInt() != 0) parcel.readLong() else null

            // Read videoUrl (String)
            val videoUrl = parcel.readString()

            // Read viewType (Int)
            val viewType = parcel.readInt()

            // Read collected (Boolean/Int)
            val collected = parcel.readInt() != 0

            // viewType and collected come from the parcel, so the constructor defaults of 1 and
            // false never replace the sent values.
            return VideoEntity(
                id = id,
                catId = catId,
                imgUrl = imgUrl,
                sourceName = sourceName,
                sourceType = sourceType,
                title = title,
                duration = duration,
                videoUrl = videoUrl,
                viewType = viewType,
                collected = collected
            )
        }

        override fun newArray(size: Int): Array<VideoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
