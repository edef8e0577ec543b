/*
 * Turns the user's channel items into a list of group names for display. The items are grouped by
 * DbUserChannelItem.Companion.groupChannels. Each group whose UserChannelsGroup type is
 * USER_CHANNELS is kept in order, and each kept group becomes a SimpleIdItem with id 0 and the
 * group's name.
 */
package cz.o2.o2tv.viewmodel;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import androidx.arch.core.util.Function;

import cz.o2.o2tv.core.models.SimpleIdItem;
import cz.o2.o2tv.core.models.database.DbUserChannelItem;
import cz.o2.o2tv.core.models.nangu.UserChannelsGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps the user's channel items to the names of their user-defined channel groups.
 */
final class ChannelGroupMapper implements Function<List<DbUserChannelItem>, List<SimpleIdItem>> {
    /**
     * The mapper holds no state, so one shared instance serves as the mapping function for
     * Transformations.map.
     */
    public static final ChannelGroupMapper INSTANCE = new ChannelGroupMapper();

    ChannelGroupMapper() {
    }

    @Override
    public final List<SimpleIdItem> apply(List<DbUserChannelItem> it) {
        DbUserChannelItem.Companion companion = DbUserChannelItem.Companion;
        Iterable groups = companion.groupChannels(it);
        ArrayList userGroups = new ArrayList();
        Iterator groupIterator = groups.iterator();
        while (true) {
            boolean isUserGroup = true;
            if (!groupIterator.hasNext()) {
                break;
            }
            Object element = groupIterator.next();
            Pair entry = (Pair) element;
            UserChannelsGroup.Type type = ((UserChannelsGroup) entry.getFirst()).getType();
            // A null type counts as not user-defined, so such groups are dropped.
            if (type == null || !type.equals(UserChannelsGroup.Type.USER_CHANNELS)) {
                isUserGroup = false;
            }
            if (isUserGroup) {
                userGroups.add(element);
            }
        }
        Iterable userGroupItems = userGroups;
        // Sized from the filtered list, since each kept group yields exactly one item.
        ArrayList<SimpleIdItem> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(userGroupItems, 10));
        Iterator userGroupIterator = userGroupItems.iterator();
        while (userGroupIterator.hasNext()) {
            Object item = userGroupIterator.next();
            Pair group = (Pair) item;
            String name = ((UserChannelsGroup) group.getFirst()).getName();
            // A group without a name still appears, as an entry with an empty string. Every entry
            // gets id 0, so ids cannot tell entries apart.
            if (name == null) {
                name = "";
            }
            names.add(new SimpleIdItem(0, name));
        }
        return names;
    }
}
