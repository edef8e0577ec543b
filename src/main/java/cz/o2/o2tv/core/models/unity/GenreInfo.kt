/*
 * Makes a nullable list of SimpleItem genres Parcelable. The parcel form is a presence flag, then,
 * if present, the item count and each item's own parcel data. GenreInfoCreator reads these in the
 * same order and keeps null apart from empty.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.SimpleItem

@SuppressLint("ParcelCreator")
@Keep
data class GenreInfo(
    val genres: List<SimpleItem>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0, while an empty list writes 1 and then a size of 0, so it
        // comes back empty rather than null.
        if (genres != null) {
            parcel.writeInt(1)
            parcel.writeInt(genres.size)
            for (genre in genres) {
                genre.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class GenreInfoCreator : Parcelable.Creator<GenreInfo> {
        override fun createFromParcel(parcel: Parcel): GenreInfo {
            val genres: MutableList<SimpleItem>?
            if (parcel.readInt() == 0) {
                genres = null
            } else {
                var length = parcel.readInt()
                genres = ArrayList<SimpleItem>(length)
                // Counts down from the stored size, so a size of 3 reads exactly three items and a
                // size of 0 reads none.
                while (length != 0) {
                    val genre = SimpleItem.CREATOR.createFromParcel(parcel)
                    genres.add(genre)
                    length--
                }
            }
            return GenreInfo(genres)
        }

        override fun newArray(size: Int) = arrayOfNulls<GenreInfo>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GenreInfo> = GenreInfoCreator()
    }
}
