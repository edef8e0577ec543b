/*
 * Carries a channel key and an optional Program through an Android Parcel, written by
 * writeToParcel and read back by SubProgramCreator in the same order.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class SubProgram(
        var channelKey: String = "",
        var program: Program? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelKey)
        parcel.run {
            // Copies the mutable property into a local so the null check smart-casts it to
            // non-null.
            val program = program
            if (program != null) {
                writeInt(1)
                program.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = SubProgramCreator()
    }

    class SubProgramCreator : Parcelable.Creator<SubProgram> {

        override fun newArray(size: Int) = arrayOfNulls<SubProgram>(size)

        override fun createFromParcel(source: Parcel) = source.run {
            SubProgram(source.readString()!!,
                    when {
                        // A non-zero flag, written as 1, means Program.CREATOR must read the
                        // program fields that follow; 0 yields null.
                        source.readInt() != 0 -> Program.CREATOR.createFromParcel(source)
                        else -> null
                    })
        }

    }
}
