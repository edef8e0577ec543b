/*
 * Pairs an optional channel with an optional program and makes the pair Parcelable. writeToParcel
 * writes an int flag before each part, then that part's own parcel data, and
 * ChannelWithProgramCreator reads the same flags in the same order to rebuild the pair.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class ChannelWithProgram(
    var channel: Channel? = null,
    var program: Program? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 1 means channel data follows and 0 means null, so the reader goes straight on to
        // the program flag.
        if (channel != null) {
            dest.writeInt(1)
            channel!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (program != null) {
            dest.writeInt(1)
            program!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelWithProgram> = ChannelWithProgramCreator()
    }

    class ChannelWithProgramCreator : Parcelable.Creator<ChannelWithProgram> {
        override fun createFromParcel(source: Parcel): ChannelWithProgram {
            // Kotlin evaluates these arguments in order, so the channel flag and data are read
            // before the program's, matching the write order.
            return ChannelWithProgram(
                if (source.readInt() != 0) {
                    Channel.CREATOR.createFromParcel(
                        source
                    )
                } else null,
                if (source.readInt() != 0) {
                    Program.CREATOR.createFromParcel(
                        source
                    )
                } else null
            )
        }

        override fun newArray(size: Int): Array<ChannelWithProgram?> {
            return arrayOfNulls(size)
        }
    }
}
