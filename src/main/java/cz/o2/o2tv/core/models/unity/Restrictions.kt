/*
 * Playback restriction flags, read from JSON through Gson and passed between Android components as
 * a Parcelable. writeToParcel writes the four flags in declaration order and
 * Creator.createFromParcel reads them back in that same order, so both sides must change together.
 */
package cz.o2.o2tv.core.models.unity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Restrictions(
    @SerializedName("indecentAudience")
    val indecentAudience: Boolean = false,
    @SerializedName("timeshiftEnabled")
    val timeshiftEnabled: Boolean = true,
    @SerializedName("pvrMoveForwardEnabled")
    var pvrMoveForwardEnabled: Boolean = true,
    @SerializedName("recordTvMoveForwardEnabled")
    var recordTvMoveForwardEnabled: Boolean = true
) : Parcelable {
    /**
     * Each Boolean is written as 1 or 0; for example, true, false, true, true becomes 1, 0, 1, 1.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (indecentAudience) 1 else 0)
        out.writeInt(if (timeshiftEnabled) 1 else 0)
        out.writeInt(if (pvrMoveForwardEnabled) 1 else 0)
        out.writeInt(if (recordTvMoveForwardEnabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Parcelable implementation
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Restrictions> = Creator()
    }

    class Creator : Parcelable.Creator<Restrictions> {
        /**
         * Any nonzero int reads back as true.
         */
        override fun createFromParcel(parcel: Parcel): Restrictions {
            return Restrictions(
                indecentAudience = parcel.readInt() != 0,
                timeshiftEnabled = parcel.readInt() != 0,
                pvrMoveForwardEnabled = parcel.readInt() != 0,
                recordTvMoveForwardEnabled = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Restrictions?> {
            return arrayOfNulls(size)
        }

    }
}
