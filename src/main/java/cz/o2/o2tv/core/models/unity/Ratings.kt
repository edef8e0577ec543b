/*
 * An optional IMDb rating that can be passed through a Parcel.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class Ratings(val imdbRating: Double? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue boxes the Double and writes null as a null value, so a missing rating is read
        // back as null, not 0.
        parcel.writeValue(imdbRating)
    }

    companion object CREATOR : Parcelable.Creator<Ratings> {
        override fun createFromParcel(parcel: Parcel) = Ratings(parcel.readValue(null) as Double?)

        override fun newArray(size: Int): Array<Ratings?> = arrayOfNulls(size)
    }
}
