/*
 * Moves an optional list of past/future flags between Android components as a Parcelable, written
 * as one value.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * Asks for the carousel's programmes once per flag (past and/or future), merged by start.
 */
@Keep
@SuppressLint("ParcelCreator")
data class AlternateCarouselFilter(val isFuture: List<Boolean>? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores the list as a BooleanArray, and a null list as a null value.
        parcel.writeValue(isFuture?.toBooleanArray())
    }

    companion object CREATOR : Parcelable.Creator<AlternateCarouselFilter> {
        /**
         * The array is turned back into a list, so null stays null and an empty array gives an
         * empty list.
         */
        override fun createFromParcel(parcel: Parcel) =
            AlternateCarouselFilter((parcel.readValue(null) as BooleanArray?)?.toList())

        override fun newArray(size: Int): Array<AlternateCarouselFilter?> = arrayOfNulls(size)
    }
}
