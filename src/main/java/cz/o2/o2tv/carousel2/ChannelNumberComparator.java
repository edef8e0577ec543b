/*
 * Comparator that ranks Channel objects by the channel number of the matching UserChannelItem in a
 * given list; ChannelDatabaseRepository uses it to put database channels into the user's order.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.nangu.UserChannelItem;
import cz.o2.o2tv.core.models.unity.Channel;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/** Orders channels by their number in the user's channel list; channels missing from it come first. */
public final class ChannelNumberComparator<T> implements Comparator<T> {
    /**
     * Searched linearly on every comparison, so sorting n channels against m items costs roughly n
     * log n times m key checks.
     */
    final List userChannels;

    public ChannelNumberComparator(List list) {
        this.userChannels = list;
    }

    @Override
    public final int compare(T first, T second) {
        Channel channel = (Channel) first;
        Object obj = null;
        Iterator it = this.userChannels.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Intrinsics.areEqual(((UserChannelItem) next).getChannelKey(), channel.getChannelKey())) {
                obj = next;
                break;
            }
        }
        UserChannelItem userChannelItem = (UserChannelItem) obj;
        Integer firstNumber = userChannelItem != null ? Integer.valueOf(userChannelItem.getChannelNumber()) : null;
        Channel channel2 = (Channel) second;
        Object obj2 = null;
        Iterator it2 = this.userChannels.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            if (Intrinsics.areEqual(((UserChannelItem) next).getChannelKey(), channel2.getChannelKey())) {
                obj2 = next;
                break;
            }
        }
        UserChannelItem userChannelItem2 = (UserChannelItem) obj2;
        return ComparisonsKt.compareValues(firstNumber, userChannelItem2 != null ? Integer.valueOf(userChannelItem2.getChannelNumber()) : null);
    }
}
