/*
 * Carries a server error's status code, messages and error lists, and lets them travel through a
 * Parcel or through Java serialization. writeToParcel writes the five fields in declaration order
 * and ResponseCreator reads them back in that same order, so the two must always be changed
 * together.
 */
package cz.o2.o2tv.core.rest.common.exceptions

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.Serializable

@SuppressLint("ParcelCreator")
@Keep
data class ServerErrorResponse(
        val statusCode: Int = 0,
        val statusMessage: String = "",
        val errorMessage: String = "",
        val errors: List<String> = listOf(),
        val localizedErrors: List<String>? = listOf()
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    /**
     * This field order is the parcel layout that createFromParcel reads back, so reordering or
     * adding a field in only one place shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusCode)
        parcel.writeString(statusMessage)
        parcel.writeString(errorMessage)
        parcel.writeStringList(errors)
        parcel.writeStringList(localizedErrors)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerErrorResponse> = ResponseCreator()
    }

    class ResponseCreator : Parcelable.Creator<ServerErrorResponse> {
        override fun createFromParcel(parcel: Parcel): ServerErrorResponse {
            return ServerErrorResponse(
                    statusCode = parcel.readInt(),
                    statusMessage = parcel.readString(),
                    errorMessage = parcel.readString(),
                    errors = parcel.createStringArrayList(),
                    localizedErrors = parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<ServerErrorResponse?> {
            return arrayOfNulls(size)
        }

    }
}
