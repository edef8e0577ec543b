/*
 * Room row holding the watch position and play time of a purchased movie, keyed by entityId. All
 * three fields are nullable, and the companion constants supply the table and column names the
 * annotations use.
 */
package cz.o2.o2tv.core.models.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Model class used for Room.
 */
@Keep
@Entity(tableName = DbPurchasedMovie.TABLE_NAME)
data class DbPurchasedMovie(
        @PrimaryKey
        @ColumnInfo(name = DbPurchasedMovie.ENTITY_ID)
        var entityId: Int? = null,
        @ColumnInfo(name = DbPurchasedMovie.WATCH_POSITION)
        var watchPosition: Float? = null,
        @ColumnInfo(name = DbPurchasedMovie.PLAY_TIME)
        var playTime: Float? = null) {

    companion object {
        const val TABLE_NAME = "purchased_movies"

        /**
         * These column names are snake_case, unlike the camelCase channelKey columns of the other
         * entities, so queries must use these exact strings.
         */
        const val ENTITY_ID = "entity_id"
        const val WATCH_POSITION = "watch_position"
        const val PLAY_TIME = "play_time"
    }
}
