/*
 * Holds one channel as a Room row and as a Parcelable. Images are stored as embedded columns with
 * a prefix per icon. userWeight and logoUrl are @Ignore fields, so they exist only in memory and
 * in parcels. writeToParcel and ChannelCreator must keep the same field order.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A channel of the unity API, stored in the "channels" table.
 */
@SuppressLint("ParcelCreator")
@Keep
@Entity(tableName = "channels")
data class Channel(
    @PrimaryKey
    var channelKey: String = "",
    var name: String? = null,
    var weight: Int = 0,
    var npvr: Boolean = false,
    var o2tv: Boolean = false,
    var defaultGroup: Boolean = false,
    var live: Boolean = false,
    var npvrForStartedProgram: Boolean = false,
    var npvrForEndedProgram: Boolean = false,
    var storedMediaDuration: Long = 0,
    var epgStartOverlap: Long = 0,
    var epgEndOverlap: Long = 0,
    var keyForCache: String? = null,
    @Embedded
    var images: Images? = null,
    /** The channel's number in a user's channel group, not stored with the channel. */
    @Ignore
    var userWeight: Int = 0,
    @Ignore
    var logoUrl: String? = null
) : Parcelable {

    /**
     * The three optional icons are flattened into the channels table, and the prefixes keep their
     * column sets apart.
     */
    @Keep
    data class Images(
        @Embedded(prefix = "iconColor_")
        var coloredIcon: ImageUrl? = null,
        @Embedded(prefix = "iconColorNegative_")
        var negativeColoredIcon: ImageUrl? = null,
        @Embedded(prefix = "iconColorBlackWhite_")
        var blackWhiteIcon: ImageUrl? = null
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(channelKey)
        dest.writeString(name)
        dest.writeInt(weight)
        // The creator reads these back as flags[0] to flags[5], so reordering them here would swap
        // fields when the parcel is read.
        dest.writeBooleanArray(booleanArrayOf(npvr, o2tv, defaultGroup, live, npvrForStartedProgram, npvrForEndedProgram))
        dest.writeLong(storedMediaDuration)
        dest.writeLong(epgStartOverlap)
        dest.writeLong(epgEndOverlap)
        dest.writeString(keyForCache)
        // Only each icon's url is written, and a missing Images or icon goes in as a null string.
        dest.writeString(images?.coloredIcon?.url)
        dest.writeString(images?.negativeColoredIcon?.url)
        dest.writeString(images?.blackWhiteIcon?.url)
        dest.writeInt(userWeight)
        dest.writeString(logoUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = ChannelCreator()
    }

    class ChannelCreator : Parcelable.Creator<Channel> {
        override fun createFromParcel(source: Parcel): Channel {
            // A null key becomes an empty string, the same default the primary key has.
            val channelKey = source.readString() ?: ""
            val name = source.readString()
            val weight = source.readInt()
            // readBooleanArray needs an array of the length that was written, which is six here.
            val flags = BooleanArray(6).also { source.readBooleanArray(it) }
            // Arguments are read left to right, matching the write order. A null url gives a null
            // icon, but Images itself is always created, even when all three icons are null.
            return Channel(
                channelKey, name, weight, flags[0], flags[1], flags[2], flags[3], flags[4], flags[5],
                source.readLong(), source.readLong(), source.readLong(), source.readString(),
                Images(source.readString()?.let { ImageUrl(it) }, source.readString()?.let { ImageUrl(it) },
                    source.readString()?.let { ImageUrl(it) }),
                source.readInt(), source.readString()
            )
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }
}
