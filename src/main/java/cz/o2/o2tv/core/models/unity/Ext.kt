/*
 * Wraps the imdbId string as a Parcelable whose parcel form is just that one string.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class Ext(
    val imdbId: String = ""
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imdbId)
    }

    class ExtCreator : Parcelable.Creator<Ext> {
        /**
         * Reads back the single string written by writeToParcel, since the parcel holds nothing
         * else for this type.
         */
        override fun createFromParcel(parcel: Parcel) = Ext(parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Ext>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ext> = ExtCreator()
    }
}
