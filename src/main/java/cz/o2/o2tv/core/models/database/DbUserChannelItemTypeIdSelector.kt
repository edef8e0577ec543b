/*
 * Yields the group type's id as the primary sort key for grouped channel lists, or null when the
 * type is null.
 */
package cz.o2.o2tv.core.models.database

import cz.o2.o2tv.core.models.nangu.UserChannelsGroup

internal object DbUserChannelItemTypeIdSelector : (Pair<UserChannelsGroup, List<DbUserChannelItem>>) -> Comparable<*>? {
    override fun invoke(it: Pair<UserChannelsGroup, List<DbUserChannelItem>>): Comparable<*>? {
        return it.first.type?.id
    }
}
