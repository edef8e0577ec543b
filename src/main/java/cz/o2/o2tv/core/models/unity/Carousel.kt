/*
 * Carousel is a list model that can cross Android process and component boundaries as a Parcel.
 * writeToParcel puts its fields in a fixed order, with a 1/0 presence flag before each nullable
 * value that is not a plain string. CarouselCreator reads them back in that same order, so the two
 * methods must be changed together. The nested Images and Extras classes use the same scheme, and
 * Extras rewinds the parcel if writing its list fails.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import cz.o2.o2tv.common.ListingMarker
import java.util.LinkedHashMap

@SuppressLint("ParcelCreator")
@Keep
data class Carousel(val id: String,
                    val slug: String?,
                    var name: String,
                    val listType: ListType? = null,
                    var type: CarouselType? = null,
                    val dataSource: String? = null,
                    val offset: Int? = null,
                    val limit: Int? = null,
                    val totalSize: Int? = null,
                    val images: Images? = null,
                    val filter: CarouselFilter? = null,
                    val alternateFilter: AlternateCarouselFilter? = null,
                    val options: Map<String, String>? = null,
                    var state: CarouselState? = null,
                    @Expose var extras: Extras? = null,
                    var showMoreItem: Boolean = false) : Parcelable, ListingMarker {

    /**
     * Copy constructor that passes the same references, so the copy shares images, filters, the
     * options map and extras with its source; changing a var inside a shared Images or Extras
     * shows in both objects.
     */
    constructor(carousel: Carousel) : this(carousel.id, carousel.slug, carousel.name, carousel.listType, carousel.type,
            carousel.dataSource, carousel.offset, carousel.limit, carousel.totalSize, carousel.images, carousel.filter,
            carousel.alternateFilter, carousel.options, carousel.state, carousel.extras, carousel.showMoreItem)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable field takes a flag first. For example, offset = 5 writes 1 then 5, while a
     * null offset writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        with(parcel) {
            // Plain strings need no flag because writeString stores null itself. The reader
            // asserts id and name non-null, which holds because they are non-null types here.
            writeString(id)
            writeString(slug)
            writeString(name)
            if (listType != null) {
                writeInt(1)
                // Enums are stored by constant name, and the reader turns them back with valueOf,
                // which throws if the name matches no constant.
                writeString(listType.name)
            } else {
                writeInt(0)
            }

            if (type != null) {
                writeInt(1)
                // The !! is needed because type is a var, so Kotlin cannot smart-cast it after the
                // null check; state below is handled the same way.
                writeString(type!!.name)
            } else {
                writeInt(0)
            }
            writeString(dataSource)

            if (offset != null) {
                writeInt(1)
                writeInt(offset)
            } else {
                writeInt(0)
            }

            if (limit != null) {
                writeInt(1)
                writeInt(limit)
            } else {
                writeInt(0)
            }

            if (totalSize != null) {
                writeInt(1)
                writeInt(totalSize)
            } else {
                writeInt(0)
            }

            if (images != null) {
                writeInt(1)
                images.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (filter != null) {
                writeInt(1)
                filter.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (alternateFilter != null) {
                writeInt(1)
                alternateFilter.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            // Writes a flag, the entry count, then key/value pairs in iteration order. For
            // example, {"a": "b"} writes 1, 1, "a", "b". The let block ends in a loop that yields
            // Unit, so the elvis branch runs only when options is null.
            options?.let {
                writeInt(1)
                writeInt(options.size)
                for (opt in options.entries) {
                    writeString(opt.key)
                    writeString(opt.value)
                }
            } ?: writeInt(0)

            if (state != null) {
                writeInt(1)
                writeString(state!!.name)
            } else {
                writeInt(0)
            }

            // writeParcelable records the class name and handles null itself, so no manual flag is
            // written here.
            writeParcelable(extras, i)
            // The reader treats any nonzero int as true.
            writeInt(if (showMoreItem) 1 else 0)
        }
    }

    /**
     * Every read below mirrors one write in writeToParcel, step for step. Reading one value too
     * few or too many shifts all later fields.
     */
    class CarouselCreator : Parcelable.Creator<Carousel> {
        override fun createFromParcel(parcel: Parcel): Carousel {
            val id = parcel.readString()!!
            val slug = parcel.readString()
            val name = parcel.readString()!!
            val listType = if (parcel.readInt() != 0) ListType.valueOf(parcel.readString()!!) else null
            val type = if (parcel.readInt() != 0) CarouselType.valueOf(parcel.readString()!!) else null
            val dataSource = parcel.readString()
            val offset = if (parcel.readInt() != 0) parcel.readInt() else null
            val limit = if (parcel.readInt() != 0) parcel.readInt() else null
            val totalSize = if (parcel.readInt() != 0) parcel.readInt() else null
            val images = if (parcel.readInt() != 0) Images.CREATOR.createFromParcel(parcel) else null
            val filter = if (parcel.readInt() != 0) CarouselFilter.CREATOR.createFromParcel(parcel) as CarouselFilter else null
            val alternateFilter = if (parcel.readInt() != 0) {
                AlternateCarouselFilter.CREATOR.createFromParcel(parcel) as AlternateCarouselFilter
            } else {
                null
            }
            val options: Map<String, String>? = if (parcel.readInt() != 0) {
                var count = parcel.readInt()
                // A LinkedHashMap keeps entries in the order they were written. A count of 0 gives
                // an empty map rather than null.
                val map = LinkedHashMap<String, String>(count)
                while (count != 0) {
                    map[parcel.readString()!!] = parcel.readString()!!
                    count--
                }
                map
            } else {
                null
            }
            val state = if (parcel.readInt() != 0) CarouselState.valueOf(parcel.readString()!!) else null
            // The Carousel class loader is used to resolve the Extras class name stored by
            // writeParcelable.
            val extras = parcel.readParcelable<Extras>(Carousel::class.java.classLoader)
            val showMoreItem = parcel.readInt() != 0
            return Carousel(id, slug, name, listType, type, dataSource, offset, limit, totalSize, images, filter,
                    alternateFilter, options, state, extras, showMoreItem)
        }

        override fun newArray(size: Int): Array<Carousel?> = arrayOfNulls(size)
    }

    /**
     * Image pair parceled with the same flag-then-value scheme, one flag per image.
     */
    @Keep
    @SuppressLint("ParcelCreator")
    data class Images(var nativeIcon: ImageUrl? = null,
                      var background: ImageUrl? = null) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (nativeIcon != null) {
                parcel.writeInt(1)
                nativeIcon?.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            if (background != null) {
                parcel.writeInt(1)
                background?.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Images> = ImagesCreator()
        }

        class ImagesCreator : Parcelable.Creator<Images> {
            override fun createFromParcel(parcel: Parcel): Images {
                return Images(
                        if (parcel.readInt() != 0) ImageUrl.CREATOR.createFromParcel(parcel) as ImageUrl else null,
                        if (parcel.readInt() != 0) ImageUrl.CREATOR.createFromParcel(parcel) as ImageUrl else null)
            }

            override fun newArray(size: Int): Array<Images?> = arrayOfNulls(size)
        }
    }

    @SuppressLint("ParcelCreator")
    @Keep
    data class Extras(var isVisible: Boolean = true,
                      var data: List<Any>? = null) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            // The start position is remembered so that a failed write can restart from here. Both
            // isVisible and the list are written again after the rewind.
            val start = dataPosition()
            try {
                writeInt(if (isVisible) 1 else 0)
                writeList(data)
            } catch (e: Exception) {
                e.printStackTrace()
                // The partly written list is overwritten with a null list, which reads back empty.
                setDataPosition(start)
                writeInt(if (isVisible) 1 else 0)
                writeList(null)
            }
        }

        /**
         * Reading always builds a new ArrayList. A null data therefore comes back as an empty
         * list, and the restored Extras is not equal to the original under data-class equality.
         */
        constructor(source: Parcel) : this(
                1 == source.readInt(),
                ArrayList<Any>().apply { source.readList(this as MutableList<Any?>, Extras::class.java.classLoader) }
        )

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Extras> = object : Parcelable.Creator<Extras> {
                override fun createFromParcel(source: Parcel): Extras = Extras(source)
                override fun newArray(size: Int): Array<Extras?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Carousel> = CarouselCreator()
    }
}
