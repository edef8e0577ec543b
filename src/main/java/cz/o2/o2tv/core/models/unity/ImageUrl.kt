/*
 * Holds one nullable image url as a Parcelable. writeToParcel stores just that string, and
 * ImageUrlCreator reads it back into a new ImageUrl.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class ImageUrl(
    var url: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageUrl> = ImageUrlCreator()
    }

    class ImageUrlCreator : Parcelable.Creator<ImageUrl> {
        override fun createFromParcel(source: Parcel): ImageUrl {
            return ImageUrl(
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<ImageUrl?> {
            return arrayOfNulls(size)
        }
    }
}
