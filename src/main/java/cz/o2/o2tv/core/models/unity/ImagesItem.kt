/*
 * Holds the cover, land and name image strings plus optional mini variants, as a Parcelable that
 * writes all five strings and reads them back in the same order.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class ImagesItem(
    val cover: String = "",
    val coverMini: String? = "",
    val landMini: String? = "",
    val name: String = "",
    val land: String = ""
) : Parcelable {

    /**
     * Falls back to cover only when coverMini is null. Because coverMini defaults to "", an unset
     * coverMini returns "" rather than cover, and the same holds for landMiniOrLand.
     */
    val coverMiniOrCover: String get() = coverMini ?: cover
    val landMiniOrLand: String get() = landMini ?: land

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(coverMini)
        parcel.writeString(landMini)
        parcel.writeString(name)
        parcel.writeString(land)
    }

    class ImagesItemCreator : Parcelable.Creator<ImagesItem> {
        /**
         * Reads the strings in the exact write order: cover, coverMini, landMini, name, land.
         */
        override fun createFromParcel(parcel: Parcel): ImagesItem {
            return ImagesItem(
                cover = parcel.readString(),
                coverMini = parcel.readString(),
                landMini = parcel.readString(),
                name = parcel.readString(),
                land = parcel.readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<ImagesItem?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImagesItem> = ImagesItemCreator()
    }
}
