/*
 * Carries a version string and an optional UpdateStatus through an Android Parcel; the status goes
 * as a 1/0 presence flag followed by its enum name, and VersionCheckCreator reads the string, the
 * flag and the name back in that order.
 */
package cz.o2.o2tv.core.models.unity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class VersionCheck(
        val currentVersion: String,
        val updateStatus: UpdateStatus? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(currentVersion)
            if (updateStatus != null) {
                writeInt(1)
                // Stored by constant name, so valueOf on read needs the same name to exist in
                // UpdateStatus.
                writeString(updateStatus.name)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = VersionCheckCreator()
    }

    class VersionCheckCreator : Parcelable.Creator<VersionCheck> {

        override fun createFromParcel(source: Parcel): VersionCheck = source.run {
            VersionCheck(source.readString()!!,
                    when {
                        source.readInt() != 0 -> UpdateStatus.valueOf(source.readString()!!)
                        else -> null
                    })
        }

        override fun newArray(size: Int): Array<VersionCheck?> = arrayOfNulls(size)
    }
}
