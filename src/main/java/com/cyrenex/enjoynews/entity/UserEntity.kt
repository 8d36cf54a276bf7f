/*
 * Holds a user's id, icon, name and isUser flag, parcelled by hand so it can be passed between
 * Android components. writeToParcel and UserEntityCreator must keep the same field order, and
 * CREATOR exposes the creator statically.
 */
package com.cyrenex.enjoynews.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class UserEntity(
        val uid: Int,
        val icon: String,
        val name: String,
        val isUser: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeString(icon)
        parcel.writeString(name)
        // isUser is written as an int, 1 or 0, and restored by the != 0 test.
        parcel.writeInt(if (isUser) 1 else 0)
    }

    class UserEntityCreator : Parcelable.Creator<UserEntity> {
        override fun createFromParcel(source: Parcel): UserEntity {
            return UserEntity(
                    uid = source.readInt(),
                    icon = source.readString(),
                    name = source.readString(),
                    isUser = source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserEntity> = UserEntityCreator()
    }
}
