package cz.o2.o2tv.core.models.langusta

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A programme tip, stored in "program_tip_item" (columns as the 2-to-3 migration creates them).
 */
@Keep
@Entity(tableName = "program_tip_item")
data class ProgramTip(
    @PrimaryKey @ColumnInfo(name = "epg_id") var epgId: Long = 0,
    @ColumnInfo(name = "channel_key") var channelKey: String? = null,
    var start: Long? = null,
    var end: Long? = null,
    var npvr: Boolean? = null,
    @ColumnInfo(name = "time_shift") var timeShift: Boolean? = null,
    var name: String? = null,
    @ColumnInfo(name = "short_description") var shortDescription: String? = null,
    var picture: String? = null
)
