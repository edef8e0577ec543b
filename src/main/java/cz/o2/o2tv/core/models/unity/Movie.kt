/*
 * Carries the catalogue data for a single movie and lets it cross Android Parcel boundaries. The
 * data class holds metadata, licensing times and playback progress, and derives a cover address
 * and an adult flag from its fields. writeToParcel flattens the properties in a fixed order, and
 * ParcelCreator.createFromParcel reads them back in that same order, so the two methods must
 * change together. Nested SimpleIdItem and GroupItem values are written through their own
 * writeToParcel and read back through their CREATOR objects.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cz.o2.o2tv.core.models.Audience
import cz.o2.o2tv.core.models.GroupItem
import cz.o2.o2tv.core.models.SimpleIdItem
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.config.AppPreferences.UrlConfig

/**
 * Every property has a default, so Movie() builds an empty instance. playTime, watchPosition and
 * purchased are var yet still take part in the generated equals and hashCode, so changing them
 * alters the equality and hash of an instance already held in a hash-based collection.
 */
@SuppressLint("ParcelCreator")
@Keep
data class Movie(
    val entityId: Int = 0,
    val slug: String = "",
    val imgKey: String = "",
    val price: Int? = null,
    val priceLevel: String? = null,
    val year: Int? = null,
    val countries: List<SimpleIdItem>? = null,
    val audio: List<String>? = null,
    val subtitles: List<String>? = null,
    val devices: List<String>? = null,
    val title: String = "",
    val origTitle: String = "",
    val description: String = "",
    val audience: Audience = Audience.NOT_RATED,
    val ageRestricted: Boolean = false,
    val genres: List<GroupItem>? = null,
    val directors: List<SimpleIdItem>? = null,
    val cast: List<SimpleIdItem>? = null,
    val trailer: Boolean = false,
    val rating: Int? = null,
    val genre: GroupItem? = null,
    val csfdLink: String? = null,
    val licensedUntil: Long = 0,
    val coverUrl: String = "",
    val coverImage: String? = "",
    val episode: Boolean = false,
    val expirationTime: Long = 0,
    var playTime: Int = 0,
    var watchPosition: Int = 0,
    var purchased: Boolean = false
) : Parcelable {

    // prefers the cover URL resolved against the image base, falls back to the cover image
    val cover: String?
        get() = if (coverUrl.isNotBlank())
            /**
             * A coverUrl of only spaces counts as blank and falls through to coverImage; when
             * coverImage is also null or blank, cover is null.
             */
            UrlBuilder.INSTANCE.joinUrl(UrlConfig.imageBaseUri, coverUrl) else
            if (coverImage?.isNotBlank() == true) coverImage else null

    val isAdult get() = audience == Audience.INDECENT

    override fun describeContents() = 0

    // nullable values are preceded by a 1/0 presence flag, lists additionally by their size
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example layout for price 5 and year null: the stream holds 1, then 5, then the
        // priceLevel string, then 0 with no year value after it.
        parcel.writeInt(entityId)
        parcel.writeString(slug)
        parcel.writeString(imgKey)
        if (price != null) {
            parcel.writeInt(1)
            parcel.writeInt(price)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(priceLevel)
        if (year != null) {
            parcel.writeInt(1)
            parcel.writeInt(year)
        } else {
            parcel.writeInt(0)
        }
        // An empty countries list writes 1 and then size 0 and is read back as an empty list,
        // whereas null writes only 0 and is read back as null.
        if (countries != null) {
            parcel.writeInt(1)
            parcel.writeInt(countries.size)
            for (item in countries) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // writeStringList encodes null by itself, so these three lists need no presence flag, and
        // createStringArrayList in the creator restores that null.
        parcel.writeStringList(audio)
        parcel.writeStringList(subtitles)
        parcel.writeStringList(devices)
        parcel.writeString(title)
        parcel.writeString(origTitle)
        parcel.writeString(description)
        // Audience is stored by constant name, so reordering the Audience constants keeps parcel
        // data readable, but renaming one makes Audience.valueOf throw IllegalArgumentException on
        // read.
        parcel.writeString(audience.name)
        parcel.writeInt(if (ageRestricted) 1 else 0)
        if (genres != null) {
            parcel.writeInt(1)
            parcel.writeInt(genres.size)
            for (item in genres) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (directors != null) {
            parcel.writeInt(1)
            parcel.writeInt(directors.size)
            for (item in directors) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (cast != null) {
            parcel.writeInt(1)
            parcel.writeInt(cast.size)
            for (item in cast) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (trailer) 1 else 0)
        if (rating != null) {
            parcel.writeInt(1)
            parcel.writeInt(rating)
        } else {
            parcel.writeInt(0)
        }
        // Unlike the lists, the single genre has no size field: the flag is followed directly by
        // the item's own fields.
        if (genre != null) {
            parcel.writeInt(1)
            genre.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(csfdLink)
        parcel.writeLong(licensedUntil)
        parcel.writeString(coverUrl)
        parcel.writeString(coverImage)
        parcel.writeInt(if (episode) 1 else 0)
        parcel.writeLong(expirationTime)
        parcel.writeInt(playTime)
        parcel.writeInt(watchPosition)
        parcel.writeInt(if (purchased) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<Movie> {
        /**
         * Named arguments are evaluated in the order written, so each read must take the same
         * values, in the same order and width, that writeToParcel produced; one missing or extra
         * read shifts every later field. The !! on slug, imgKey, title, origTitle, description and
         * coverUrl holds because writeToParcel always writes a String for these non-null
         * properties.
         */
        override fun createFromParcel(parcel: Parcel): Movie = Movie(
            entityId = parcel.readInt(),
            slug = parcel.readString()!!,
            imgKey = parcel.readString()!!,
            price = if (parcel.readInt() != 0) parcel.readInt() else null,
            priceLevel = parcel.readString(),
            year = if (parcel.readInt() != 0) parcel.readInt() else null,
            countries = if (parcel.readInt() != 0) {
                // Reads the count first, presizes the list, then decodes that many SimpleIdItem
                // records back to back.
                var size = parcel.readInt()
                val list = ArrayList<SimpleIdItem>(size)
                while (size != 0) {
                    list.add(SimpleIdItem.CREATOR.createFromParcel(parcel) as SimpleIdItem)
                    size--
                }
                list
            } else null,
            audio = parcel.createStringArrayList(),
            subtitles = parcel.createStringArrayList(),
            devices = parcel.createStringArrayList(),
            title = parcel.readString()!!,
            origTitle = parcel.readString()!!,
            description = parcel.readString()!!,
            audience = Audience.valueOf(parcel.readString()!!),
            ageRestricted = parcel.readInt() != 0,
            genres = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val list = ArrayList<GroupItem>(size)
                while (size != 0) {
                    list.add(GroupItem.CREATOR.createFromParcel(parcel) as GroupItem)
                    size--
                }
                list
            } else null,
            directors = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val list = ArrayList<SimpleIdItem>(size)
                while (size != 0) {
                    list.add(SimpleIdItem.CREATOR.createFromParcel(parcel) as SimpleIdItem)
                    size--
                }
                list
            } else null,
            cast = if (parcel.readInt() != 0) {
                var size = parcel.readInt()
                val list = ArrayList<SimpleIdItem>(size)
                while (size != 0) {
                    list.add(SimpleIdItem.CREATOR.createFromParcel(parcel) as SimpleIdItem)
                    size--
                }
                list
            } else null,
            trailer = parcel.readInt() != 0,
            rating = if (parcel.readInt() != 0) parcel.readInt() else null,
            genre = if (parcel.readInt() != 0) GroupItem.CREATOR.createFromParcel(parcel) as GroupItem else null,
            csfdLink = parcel.readString(),
            licensedUntil = parcel.readLong(),
            coverUrl = parcel.readString()!!,
            coverImage = parcel.readString(),
            episode = parcel.readInt() != 0,
            expirationTime = parcel.readLong(),
            playTime = parcel.readInt(),
            watchPosition = parcel.readInt(),
            purchased = parcel.readInt() != 0
        )

        /**
         * Returns a null-filled array of the requested length, as Parcelable.Creator requires for
         * unmarshalling arrays.
         */
        override fun newArray(size: Int) = arrayOfNulls<Movie>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
