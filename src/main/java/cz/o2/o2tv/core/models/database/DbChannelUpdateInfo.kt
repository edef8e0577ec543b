/*
 * Room row storing an updated value for one channel key on one date. channelKey and date together
 * form the composite primary key, so the table holds at most one row per channel and date.
 */
package cz.o2.o2tv.core.models.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Model class used for Room.
 */
@Keep
@Entity(tableName = DbChannelUpdateInfo.TABLE_NAME, primaryKeys = [DbChannelUpdateInfo.CHANNEL_KEY, DbChannelUpdateInfo.DATE])
data class DbChannelUpdateInfo(
        @ColumnInfo(name = DbChannelUpdateInfo.CHANNEL_KEY) var channelKey: String = "",
        @ColumnInfo(name = DbChannelUpdateInfo.DATE) var date: Long = 0,
        @ColumnInfo(name = DbChannelUpdateInfo.UPDATED) var updated: Long = 0) {
    /**
     * The annotations above use these constants, so renaming a column here renames it everywhere
     * the constant is used.
     */
    companion object {
        const val TABLE_NAME = "channel_update_info_items"

        const val CHANNEL_KEY = "channelKey"
        const val DATE = "date"
        const val UPDATED = "updated"
    }
}
