/*
 * Room table row for a past search title and the time it was made. Timestamp is the primary key
 * and title has a unique index, so a second row repeating either value conflicts.
 */
package cz.o2.o2tv.core.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Keep
@Entity(
    tableName = "last_search_item",
    indices = [Index("title", unique = true)],
    primaryKeys = ["timestamp"]
)
data class LastSearchItem(
    @ColumnInfo(name = TITLE)
    var title: String = "",

    @ColumnInfo(name = TIMESTAMP)
    var timestamp: Long = 0
) {

    companion object {
        const val TABLE_NAME = "last_search_item"

        const val TITLE = "title"
        const val TIMESTAMP = "timestamp"
    }
}
