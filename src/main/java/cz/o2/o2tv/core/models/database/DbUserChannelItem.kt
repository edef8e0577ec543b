/*
 * Room row linking a channel key and its channel number to a named group; group name plus channel
 * key is the composite key. groupChannels turns a flat list of these rows into grouped lists: it
 * parses each group name into a UserChannelsGroup, keeps two group types and orders the result
 * with the two selector objects.
 */
package cz.o2.o2tv.core.models.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

import cz.o2.o2tv.core.models.nangu.UserChannelsGroup

/**
 * Model class used for Room.
 */
@Keep
@Entity(tableName = DbUserChannelItem.TABLE_NAME, primaryKeys = [DbUserChannelItem.GROUP_NAME, DbUserChannelItem.CHANNEL_KEY])
data class DbUserChannelItem(
        @ColumnInfo(name = DbUserChannelItem.GROUP_NAME) var groupName: String = "",
        @ColumnInfo(name = DbUserChannelItem.CHANNEL_KEY) var channelKey: String = "",
        @ColumnInfo(name = DbUserChannelItem.CHANNEL_NUMBER) var channelNumber: Int = 0) {
    companion object {
        const val TABLE_NAME = "user_channel_items"

        const val GROUP_NAME = "group_name"
        const val CHANNEL_KEY = "channelKey"
        const val CHANNEL_NUMBER = "channelNumber"

        /**
         * Groups the items by the group encoded in their group name ("type::name"),
         * keeps only user and predefined channel groups and sorts them by type and name.
         */
        fun groupChannels(dbUserChannelItems: List<DbUserChannelItem>):
                List<Pair<UserChannelsGroup, List<DbUserChannelItem>>> {
            return dbUserChannelItems
                    .groupBy {
                        // For "a::Sport" the type comes from "a" and the name is "Sport"; without
                        // "::" both substring calls return the whole group name.
                        UserChannelsGroup(UserChannelsGroup.Type.byValue(it.groupName.substringBefore("::")),
                                it.groupName.substringAfter("::"))
                    }
                    .filterKeys {
                        // Groups of any other type are dropped, including whatever byValue returns
                        // for an unknown prefix.
                        it.type in listOf(UserChannelsGroup.Type.USER_CHANNELS, UserChannelsGroup.Type.PREDEFINED_CHANNELS)
                    }
                    .toList()
                    .sortedWith(compareBy(DbUserChannelItemTypeIdSelector, DbUserChannelItemNameSelector))
        }
    }
}
