/*
 * Cast and director lists, written to a parcel as two typed lists and read back in the same order.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.SimpleItem

@Keep
@SuppressLint("ParcelCreator")
data class CastAndCrew(
    val cast: List<SimpleItem>? = null,
    val directors: List<SimpleItem>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a null marker, so createTypedArrayList gives null again rather
        // than an empty list.
        parcel.writeTypedList(cast)
        parcel.writeTypedList(directors)
    }

    companion object CREATOR : Parcelable.Creator<CastAndCrew> {
        override fun createFromParcel(parcel: Parcel) =
            CastAndCrew(parcel.createTypedArrayList(SimpleItem), parcel.createTypedArrayList(SimpleItem))

        override fun newArray(size: Int): Array<CastAndCrew?> = arrayOfNulls(size)
    }
}
