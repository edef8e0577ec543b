/*
 * Wraps one name string so it can pass between Android components as a Parcelable; writeToParcel
 * and createFromParcel must read and write that single string in the same order.
 */
package cz.o2.o2tv.core.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class SimpleItem(val name: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<SimpleItem> {
        override fun createFromParcel(parcel: Parcel): SimpleItem {
            // A null string read from the parcel becomes an empty name, matching the constructor
            // default.
            return SimpleItem(parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<SimpleItem?> {
            return arrayOfNulls(size)
        }
    }
}
