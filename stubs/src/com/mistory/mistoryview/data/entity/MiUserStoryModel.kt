// Stand-in for com.mistory.mistoryview.data.entity.MiUserStoryModel (MIStoryView story viewer,
// served by no registry): written from the app's callers.
package com.mistory.mistoryview.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One author's stories: a name, a preview image and the images shown one after another.
 * [lastSeenIndex] is the last image the display screen showed (-1: none yet).
 */
class MiUserStoryModel(
    val userId: String,
    val userName: String,
    val userImage: String,
    val storyUrls: ArrayList<String>,
    var lastSeenIndex: Int = -1
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        ArrayList<String>().also { parcel.readStringList(it) },
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(userName)
        dest.writeString(userImage)
        dest.writeStringList(storyUrls)
        dest.writeInt(lastSeenIndex)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MiUserStoryModel> {
        override fun createFromParcel(parcel: Parcel) = MiUserStoryModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MiUserStoryModel>(size)
    }
}
