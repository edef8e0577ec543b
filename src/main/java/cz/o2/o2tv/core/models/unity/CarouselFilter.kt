package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import cz.o2.o2tv.core.rest.builder.MultiValueMap

/**
 * The server's query for a carousel's items: a category name and the criteria sent as query
 * parameters, with the past/future switch set by the caller.
 */
@Keep
@SuppressLint("ParcelCreator")
data class CarouselFilter(
    val name: String? = null,
    val criteria: Map<String, String>? = null,
    var future: Boolean? = null
) : Parcelable {

    fun toQueryParams(): MultiValueMap<String, String> {
        val params = MultiValueMap<String, String>()
        criteria?.forEach { (key, value) -> params.put(key, value) }
        future?.let { params.put("future", it.toString()) }
        return params
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeMap(criteria)
        parcel.writeValue(future)
    }

    companion object CREATOR : Parcelable.Creator<CarouselFilter> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = CarouselFilter(
            parcel.readString(),
            parcel.readHashMap(null) as Map<String, String>?,
            parcel.readValue(null) as Boolean?
        )

        override fun newArray(size: Int): Array<CarouselFilter?> = arrayOfNulls(size)
    }
}
