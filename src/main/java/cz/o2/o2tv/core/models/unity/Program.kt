/*
 * Program is an EPG programme entry that Room stores in the "programs" table and that Android
 * passes between components as a Parcelable. Only the properties without @Ignore become table
 * columns. The @Ignore detail fields, such as descriptions, images, ratings and the recording
 * object, travel only through the parcel. writeToParcel writes every field in one fixed order,
 * putting an int flag before each nullable value, and ProgramCreator reads them back in exactly
 * that order. Any change to the fields must be made in both places in the same position.
 */
package cz.o2.o2tv.core.models.unity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import cz.o2.o2tv.core.models.nangu.PvrProgram

@Keep
@Entity(tableName = Program.TABLE_NAME)
@SuppressLint("ParcelCreator")
data class Program(

        @PrimaryKey(autoGenerate = false)
        @ColumnInfo(name = Program.EPG_ID)
        var epgId: Long = 0,

        @ColumnInfo(name = Program.CHANNEL_KEY)
        var channelKey: String = "",

        @ColumnInfo(name = Program.START)
        var start: Long = 0,

        @ColumnInfo(name = Program.END)
        var end: Long = 0,

        @ColumnInfo(name = Program.PVR_PROGRAM_ID)
        var pvrProgramId: Int? = null,

        var npvr: Boolean = false,

        var timeShift: Boolean = false,

        var name: String = "",

        var availableTo: Long = 0,

        var multi: Boolean = false,

        @Ignore
        var subchannels: List<SubProgram>? = null,

        @Ignore
        var longDescription: String = "",

        @Ignore
        var ext: Ext? = null,

        @Ignore
        var images: List<ImagesItem>? = null,

        @Ignore
        var origin: Origin? = null,

        @Ignore
        var shortDescription: String = "",

        @Ignore
        var picture: String = "",

        @Ignore
        var castAndCrew: CastAndCrew? = null,

        @Ignore
        var genreInfo: GenreInfo? = null,

        @Ignore
        var ratings: Ratings? = null,

        @Ignore
        var origName: String = "",

        @Ignore
        var seriesInfo: SeriesInfo? = null,

        @Ignore
        var contentType: ContentType? = ContentType.NONE,

        @Ignore
        var pvrProgram: PvrProgram? = null

) : Parcelable {
    // The column names live here so the @ColumnInfo annotations and any queries built from these
    // constants use the same strings.
    companion object {
        const val EPG_ID = "epgId"
        const val CHANNEL_KEY = "channelKey"
        const val START = "start"
        const val END = "end"
        const val PVR_PROGRAM_ID = "pvrProgramId"
        const val TABLE_NAME = "programs"

        @JvmField
        val CREATOR: Parcelable.Creator<Program> = ProgramCreator()
    }

    // The result is in the same unit as start and end, for example start 1000 and end 4600 give
    // 3600. It is negative when end lies before start.
    fun getDuration(): Long {
        return end - start
    }

    // first image's cover, falling back to the picture
    fun getTitlePicture(): String? {
        val title = images?.firstOrNull()?.cover ?: picture
        return title
    }

    // Zero means no file descriptors are flagged in the parcel contents.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The write order here is the wire format, so ProgramCreator.createFromParcel must
            // read the same types in the same sequence.
            writeLong(epgId)
            writeString(channelKey)
            writeLong(start)
            writeLong(end)
            // A nullable value is written as a presence flag followed by the value. For example,
            // 42 writes 1 then 42, and null writes only 0.
            pvrProgramId?.let {
                writeInt(1)
                writeInt(pvrProgramId!!)
            } ?: run {
                writeInt(0)
            }
            // Booleans are written as 1 or 0, and the reader turns them back into booleans with
            // "!= 0".
            writeInt(if (npvr) 1 else 0)
            writeInt(if (timeShift) 1 else 0)
            writeString(name)
            writeLong(availableTo)
            writeInt(if (multi) 1 else 0)
            // A list is written as flag, size, then each element's own parcel form. An empty list
            // writes 1 and 0 and reads back as an empty list, not null.
            subchannels?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, 0)
                }
            } ?: run {
                writeInt(0)
            }
            writeString(longDescription)
            // Nested objects write themselves with flags 0, and the reader must use the matching
            // CREATOR for each one.
            ext?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            images?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, 0)
                }
            } ?: run {
                writeInt(0)
            }
            origin?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            writeString(shortDescription)
            writeString(picture)
            castAndCrew?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            genreInfo?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            ratings?.let {
                writeInt(1)
                it.writeToParcel(this, 0)
            } ?: run {
                writeInt(0)
            }
            writeString(origName)
            seriesInfo?.let {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: run {
                writeInt(0)
            }
            // The enum is stored by its constant name. When reading, ContentType.valueOf throws if
            // that name does not exist in the enum.
            contentType?.let {
                writeInt(1)
                writeString(contentType!!.name)
            } ?: run {
                writeInt(0)
            }
            // The last field written must also be the last one read, so new fields have to be
            // appended in both methods.
            pvrProgram?.let {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: run {
                writeInt(0)
            }

        }
    }

    // The creator rebuilds a Program by reading the values in the order writeToParcel wrote them,
    // then passing them positionally to the constructor.
    class ProgramCreator : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            with(parcel) {
                val epgId = readLong()
                // The writer always writes non-null strings here, so "!!" holds for parcels made
                // by writeToParcel. A parcel with a null at this position throws instead.
                val channelKey = readString()!!
                val start = readLong()
                val end = readLong()
                // The flag is read first, and the int after it is consumed only when the flag is
                // non-zero. This matches the one-int or two-int layout written for pvrProgramId.
                val pvrProgramId = if (readInt() != 0) readInt() else null
                val npvr = readInt() != 0
                val timeShift = readInt() != 0
                val name = readString()!!
                val availableTo = readLong()
                val multi = readInt() != 0

                val subchannels = if (readInt() != 0) {
                    val submax = readInt()
                    val subprograms = ArrayList<SubProgram>(submax)
                    // The loop runs submax times; the index itself is unused. A size of 0 runs no
                    // iterations and yields an empty list.
                    for (index in submax downTo 1) {
                        val item = SubProgram.CREATOR.createFromParcel(this)
                        subprograms.add(item)
                    }
                    subprograms
                } else {
                    null
                }

                // The strings between the optional blocks have no flag, because the writer always
                // emits them.
                val longDescription = readString()!!

                val ext = if (readInt() != 0) {
                    Ext.CREATOR.createFromParcel(this)
                } else {
                    null
                }

                val images = if (readInt() != 0) {
                    val max = readInt()
                    val items = ArrayList<ImagesItem>(max)
                    // Each element is read with ImagesItem's creator. It advances the parcel
                    // position by exactly what ImagesItem.writeToParcel wrote.
                    for (index in max downTo 1) {
                        val item = ImagesItem.CREATOR.createFromParcel(this)
                        items.add(item)
                    }
                    items
                } else {
                    null
                }
                val origin = if (readInt() != 0) {
                    Origin.CREATOR.createFromParcel(this)
                } else {
                    null
                }
                val shortDescription = readString()!!
                val picture = readString()!!
                val castAndCrew = if (readInt() != 0) {
                    CastAndCrew.CREATOR.createFromParcel(this)
                } else {
                    null
                }
                val genreInfo = if (readInt() != 0) {
                    GenreInfo.CREATOR.createFromParcel(this)
                } else {
                    null
                }
                val ratings = if (readInt() != 0) {
                    Ratings.CREATOR.createFromParcel(this)
                } else {
                    null
                }
                val origName = readString()!!
                val seriesInfo = if (readInt() != 0) {
                    SeriesInfo.CREATOR.createFromParcel(this)
                } else {
                    null
                }
                val contentType = if (readInt() != 0) {
                    ContentType.valueOf(readString()!!)
                } else {
                    null
                }
                val pvrProgram = if (readInt() != 0) {
                    PvrProgram.CREATOR.createFromParcel(this)
                } else {
                    null
                }


                // The arguments are positional and must follow the constructor's parameter order.
                // Swapping two values of the same type, such as start and end, would still
                // compile.
                return Program(
                        epgId,
                        channelKey,
                        start,
                        end,
                        pvrProgramId,
                        npvr,
                        timeShift,
                        name,
                        availableTo,
                        multi,
                        subchannels,
                        longDescription,
                        ext, images,
                        origin,
                        shortDescription,
                        picture,
                        castAndCrew,
                        genreInfo,
                        ratings,
                        origName,
                        seriesInfo,
                        contentType,
                        pvrProgram
                )
            }
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires for
         * array unparceling.
         */
        override fun newArray(p0: Int): Array<Program?> {
            return arrayOfNulls(p0)
        }

    }
}
