/*
 * Holds one program record with default values for every field, and serializes it through
 * Android's Parcel so it can pass between components. writeToParcel writes the fields in a fixed
 * order, and the CREATOR companion reads them back in exactly that order, so the two sequences
 * must stay in step. Nullable numbers are written as a 1/0 presence flag followed by the value
 * only when it is present. The tags list is written as a flag, then a count, then each
 * SimpleIdItem's own parcel data; string lists use the Parcel string-list helpers.
 */
package cz.o2.o2tv.core.models.nangu

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cz.o2.o2tv.core.models.SimpleIdItem

@SuppressLint("ParcelCreator")
@Keep
data class PvrProgram(
    val pvrProgramId : Int = 0,
    val title : String = "",
    val coverImage : String? = null,
    val coverImageDetail : String? = null,
    val landscape : String? = null,
    val playTime : Int = 0,
    val realPlayTime : Double = 0.0,
    val startOverlap : Long = 0,
    val endOverlap : Long = 0,
    val lastWatchedTimestamp : Long? = null,
    val watchPosition : Double? = null,
    val audioStreamIndex : Int? = null,
    val subtitlesStreamIndex : Int? = null,
    val epgId : Long = 0L,
    val channelKey : String = "",
    val channelName : String = "",
    val recordingState : String = "",
    val parentalControl : Boolean = false,
    val remainingRecordingTime : Int = 0,
    val tags : List<SimpleIdItem>? = null,
    val shortDescription : String? = "",
    val longDescription : String? = "",
    val expirationTime : Long? = null,
    val startTime : Long = 0L,
    val contentChunkSpanId : Int = 0,
    val contentChunkSpanSize : Double = 0.0,
    val pvrPatterns : List<String>? = emptyList(),
    val playable : Boolean = false,
    val supportedDeviceTypes : List<String>? = emptyList(),
    val interval : Boolean = false,
    val rating : Double? = null,
    val genres : List<String>? = emptyList(),
    ) : Parcelable {

    /**
     * The write order is the only record of which value is which. Any field that is added or moved
     * must change here and in createFromParcel at the same position, or every later read shifts.
     */
    override fun writeToParcel(parcel : Parcel, flags : Int) {
        parcel.writeInt(pvrProgramId)
        parcel.writeString(title)
        parcel.writeString(coverImage)
        parcel.writeString(coverImageDetail)
        parcel.writeString(landscape)
        parcel.writeInt(playTime)
        parcel.writeDouble(realPlayTime)
        parcel.writeLong(startOverlap)
        parcel.writeLong(endOverlap)
        // For example, a null timestamp writes only the int 0, while 42L writes 1 and then 42. The
        // reader skips readLong when it sees 0.
        if(lastWatchedTimestamp != null){
            parcel.writeInt(1)
            parcel.writeLong(lastWatchedTimestamp)
        }else{
            parcel.writeInt(0)
        }
        if(watchPosition != null){
            parcel.writeInt(1)
            parcel.writeDouble(watchPosition)
        }else{
            parcel.writeInt(0)
        }
        if(audioStreamIndex != null){
            parcel.writeInt(1)
            parcel.writeInt(audioStreamIndex)
        }else{
            parcel.writeInt(0)
        }
        if(subtitlesStreamIndex != null){
            parcel.writeInt(1)
            parcel.writeInt(subtitlesStreamIndex)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeLong(epgId)
        parcel.writeString(channelKey)
        parcel.writeString(channelName)
        parcel.writeString(recordingState)
        // Booleans are written as 1 or 0. The reader treats any nonzero int as true.
        parcel.writeInt(if(parentalControl) 1 else 0)
        parcel.writeInt(remainingRecordingTime)
        // A null list writes only 0, while an empty list writes 1 and then 0. The reader can
        // therefore tell null from empty. Each item is written with flags 0.
        if(tags != null){
            parcel.writeInt(1)
            parcel.writeInt(tags.size)
            for(item in tags){
                item.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }
        // These nullable strings go through writeString without a flag, because Parcel strings
        // carry null themselves. The reader keeps them nullable instead of asserting non-null.
        parcel.writeString(shortDescription)
        parcel.writeString(longDescription)
        if(expirationTime != null){
            parcel.writeInt(1)
            parcel.writeLong(expirationTime)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeLong(startTime)
        parcel.writeInt(contentChunkSpanId)
        parcel.writeDouble(contentChunkSpanSize)
        // writeStringList accepts a null list, and createStringArrayList then returns null. So
        // null, empty and filled lists all round-trip for these three fields.
        parcel.writeStringList(pvrPatterns)
        parcel.writeInt(if(playable) 1 else 0)
        parcel.writeStringList(supportedDeviceTypes)
        parcel.writeInt(if(interval) 1 else 0)
        if(rating != null){
            parcel.writeInt(1)
            parcel.writeDouble(rating)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeStringList(genres)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() : Int {return 0}
    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up
     * when rebuilding the class.
     */
    companion object CREATOR : Parcelable.Creator<PvrProgram> {
        /**
         * The !! reads match the non-null String fields that writeToParcel always writes. A parcel
         * whose layout differs from the write order would throw here or yield misplaced values.
         */
        override fun createFromParcel(parcel : Parcel) : PvrProgram {
            return PvrProgram(
                pvrProgramId = parcel.readInt(),
                title = parcel.readString()!!,
                coverImage = parcel.readString(),
                coverImageDetail = parcel.readString(),
                landscape = parcel.readString(),
                playTime = parcel.readInt(),
                realPlayTime = parcel.readDouble(),
                startOverlap = parcel.readLong(),
                endOverlap = parcel.readLong(),
                lastWatchedTimestamp = if(parcel.readInt() != 0) parcel.readLong() else null,
                watchPosition = if(parcel.readInt() != 0) parcel.readDouble() else null,
                audioStreamIndex = if(parcel.readInt() != 0) parcel.readInt() else null,
                subtitlesStreamIndex = if(parcel.readInt() != 0) parcel.readInt() else null,
                epgId = parcel.readLong(),
                channelKey = parcel.readString()!!,
                channelName = parcel.readString()!!,
                recordingState = parcel.readString()!!,
                parentalControl = parcel.readInt() != 0,
                remainingRecordingTime = parcel.readInt(),
                tags = if(parcel.readInt() != 0){
                    // The loop runs size times, counting down. For size 3, _i takes the values 3,
                    // 2 and 1, so three items are read. For size 0 no item is read and the list
                    // stays empty.
                    val size = parcel.readInt()
                    val list = ArrayList<SimpleIdItem>(size)
                    for(_i in size downTo 1) list.add(SimpleIdItem.CREATOR.createFromParcel(parcel) as SimpleIdItem)
                    list
                }else null,
                shortDescription = parcel.readString(),
                longDescription = parcel.readString(),
                expirationTime = if(parcel.readInt() != 0) parcel.readLong() else null,
                startTime = parcel.readLong(),
                contentChunkSpanId = parcel.readInt(),
                contentChunkSpanSize = parcel.readDouble(),
                pvrPatterns = parcel.createStringArrayList(),
                playable = parcel.readInt() != 0,
                supportedDeviceTypes = parcel.createStringArrayList(),
                interval = parcel.readInt() != 0,
                rating = if(parcel.readInt() != 0) parcel.readDouble() else null,
                genres = parcel.createStringArrayList(),
            )
        }
        /**
         * Gives Parcel an array of the requested size with every slot null, for reading arrays of
         * this type.
         */
        override fun newArray(size : Int) : Array<PvrProgram?> {return arrayOfNulls(size)}
    }

}
