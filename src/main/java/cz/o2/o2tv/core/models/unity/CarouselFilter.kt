/*
 * Turns a carousel's criteria into query parameters and moves them between components as a
 * Parcelable. toQueryParams leaves out every null field, and createFromParcel must read in the
 * order writeToParcel writes.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cz.o2.o2tv.core.rest.builder.MultiValueMap

/**
 * The server's query for a carousel's items: a category name and the criteria sent back as query
 * parameters, with the past/future switch set by the caller.
 */
@Keep
@SuppressLint("ParcelCreator")
data class CarouselFilter(
    val name: String? = null,
    val contentType: String? = null,
    val genre: String? = null,
    val series: String? = null,
    val season: String? = null,
    val grouped: Boolean? = null,
    var future: Boolean? = null
) : Parcelable {

    fun toQueryParams(): MultiValueMap<String, String> {
        val params = MultiValueMap<String, String>()
        // Example: name "news", genre null, grouped true and future false give name=news,
        // grouped=true and isFuture=false, with genre left out; future is sent under the key
        // isFuture.
        listOf("name" to name, "contentType" to contentType, "genre" to genre, "series" to series, "season" to season,
            "grouped" to grouped?.toString(), "isFuture" to future?.toString())
            .forEach { (key, value) -> if (value != null) params.put(key, value) }
        return params
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The five strings go as one array, so the creator reads them back as indices 0 to 4 in
        // constructor order.
        parcel.writeStringArray(arrayOf(name, contentType, genre, series, season))
        // writeValue keeps null for both Booleans, so an unset flag is not read back as false.
        parcel.writeValue(grouped)
        parcel.writeValue(future)
    }

    companion object CREATOR : Parcelable.Creator<CarouselFilter> {
        override fun createFromParcel(parcel: Parcel): CarouselFilter {
            // The !! relies on the array written first by writeToParcel.
            val texts = parcel.createStringArray()!!
            return CarouselFilter(texts[0], texts[1], texts[2], texts[3], texts[4],
                parcel.readValue(null) as Boolean?, parcel.readValue(null) as Boolean?)
        }

        override fun newArray(size: Int): Array<CarouselFilter?> = arrayOfNulls(size)
    }
}
