/*
 * Series and episode names with season and episode numbers, all optional, passed between
 * components as a Parcelable.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class SeriesInfo(
    val seriesName: String? = null,
    val episodeName: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(seriesName)
        parcel.writeString(episodeName)
        // writeValue keeps a null number as null, where writeInt could not hold null.
        parcel.writeValue(seasonNumber)
        parcel.writeValue(episodeNumber)
    }

    companion object CREATOR : Parcelable.Creator<SeriesInfo> {
        /**
         * Reads follow the write order: two strings, then the two boxed Ints.
         */
        override fun createFromParcel(parcel: Parcel) =
            SeriesInfo(parcel.readString(), parcel.readString(), parcel.readValue(null) as Int?, parcel.readValue(null) as Int?)

        override fun newArray(size: Int): Array<SeriesInfo?> = arrayOfNulls(size)
    }
}
