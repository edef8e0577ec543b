/*
 * Parcelable id and name pair, written into a Parcel as an Int and then a String, and read back by
 * ParcelCreator, published through the static CREATOR field.
 */
package cz.o2.o2tv.core.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class SimpleIdItem(
    val id: Int = 0,
    val name: String = ""
) : Parcelable {

    class ParcelCreator : Parcelable.Creator<SimpleIdItem> {
        override fun createFromParcel(source: Parcel): SimpleIdItem {
            // Must read in the same order as writeToParcel; the !! throws if the name comes back
            // null.
            return SimpleIdItem(source.readInt(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<SimpleIdItem?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleIdItem> = ParcelCreator()
    }
}
