/*
 * Wraps one image URL as a Parcelable. writeToParcel and createFromParcel each move just that one
 * string, so the two must stay in the same order.
 */
package com.zalravik.wallpapers.provider

import android.os.Parcel
import android.os.Parcelable

data class ImageProvider(
    var url: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageProvider> {
        override fun createFromParcel(parcel: Parcel): ImageProvider {
            // This throws if the parcel holds a null string at this position.
            return ImageProvider(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImageProvider?> {
            return arrayOfNulls(size)
        }
    }
}
