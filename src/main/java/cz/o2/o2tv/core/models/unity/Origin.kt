/*
 * A country of origin, written to a parcel by the country's name only.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.SimpleItem

@Keep
@SuppressLint("ParcelCreator")
data class Origin(val country: SimpleItem? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the name is stored, so the SimpleItem is rebuilt from the name alone, and a null
        // country stays null.
        parcel.writeString(country?.name)
    }

    companion object CREATOR : Parcelable.Creator<Origin> {
        override fun createFromParcel(parcel: Parcel) = Origin(parcel.readString()?.let { SimpleItem(it) })

        override fun newArray(size: Int): Array<Origin?> = arrayOfNulls(size)
    }
}
