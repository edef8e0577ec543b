/*
 * Yields a grouped channel list's secondary sort key: the group name trimmed and lowercased, so
 * case and surrounding spaces don't matter.
 */
package cz.o2.o2tv.core.models.database

import cz.o2.o2tv.core.models.nangu.UserChannelsGroup

internal object DbUserChannelItemNameSelector : (Pair<UserChannelsGroup, List<DbUserChannelItem>>) -> String? {
    override fun invoke(it: Pair<UserChannelsGroup, List<DbUserChannelItem>>): String? {
        return it.first.name?.trim()?.toLowerCase()
    }
}
