/*
 * Parcelable id, name and count value that writes itself into a Parcel and is rebuilt by
 * ParcelCreator, which Android finds through the static CREATOR field.
 */
package cz.o2.o2tv.core.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class GroupItem(
    val id: Int = 0,
    val name: String = "",
    val entityCount: Int = 0
) : Parcelable {

    class ParcelCreator : Parcelable.Creator<GroupItem> {
        override fun createFromParcel(source: Parcel): GroupItem {
            // Reads in the same order that writeToParcel writes: id, name, entityCount. The !!
            // throws if the name slot holds null.
            return GroupItem(source.readInt(), source.readString()!!, source.readInt())
        }

        override fun newArray(size: Int): Array<GroupItem?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(name)
            writeInt(entityCount)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupItem> = ParcelCreator()
    }
}
