/*
 * Sorts channels by user weight and raises colliding weights so that neighbouring channels get
 * distinct numbers, either for a whole list or after one channel is inserted or replaced. Both
 * methods copy the input into a new list, sort it with a comparator, then walk it once, adding one
 * to a weight that equals the previous channel's weight. The Channel objects themselves are
 * changed. An IllegalStateException is thrown as soon as a channel follows one whose weight ended
 * at 999.
 */
package cz.o2.o2tv.config;

import cz.o2.o2tv.core.models.unity.Channel;

import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelOrderer {

    public static final ChannelOrderer INSTANCE = new ChannelOrderer();

	private ChannelOrderer() {
	}

	public final List<Channel> assignWeights(List<Channel> channels)throws IllegalStateException {
		Intrinsics.checkParameterIsNotNull(channels, "channels");
		List list = CollectionsKt.toMutableList(channels);
		if (list.size() > 1) {
			CollectionsKt.sortWith(list, new WeightComparator());
		}

		// Starting at -1 means the first channel is never raised, and a raise can cascade.
		// Example: sorted weights 5, 5, 6 become 5, 6, 7.
		int previousWeight = -1;
        for (Channel channel : (List<Channel>) list) {
            if (previousWeight == 999) {
                throw new IllegalStateException("Unable to resolve duplicates. Chanel number are over bounds 1 - 999");
            }
            if (channel.getUserWeight() == previousWeight) {
                channel.setUserWeight(channel.getUserWeight() + 1);
            }
            previousWeight = channel.getUserWeight();
        }

		return list;
	}

	public final List<Channel> replaceChannel(List<Channel> channels, final Channel channelToUpdate)
            throws IllegalStateException {
        Intrinsics.checkParameterIsNotNull(channels, "channels");
        Intrinsics.checkParameterIsNotNull(channelToUpdate, "channelToUpdate");
		// The copy leaves the caller's list structure untouched. Removing the channel with the
		// same key keeps that channel from appearing twice.
		LinkedList list = new LinkedList<>(channels);
        Channel channel = null;
        for (Channel channel1 : (LinkedList<Channel>) list) {
            if (Intrinsics.areEqual(channel1.getChannelKey(), channelToUpdate.getChannelKey())) {
                channel = channel1;
                break;
            }
        }
		Channel channelToRemove = (Channel) channel;
		if (channelToRemove != null) {
			list.remove(channelToRemove);
		}

		list.add(channelToUpdate);

        // On equal weights the updated channel sorts after the other one, so the pass below raises
        // the updated channel and not the existing one. Example: existing weight 4 and updated
        // weight 4 end as 4 and 5.
        CollectionsKt.sortWith(list, new KeyComparator<Channel>(channelToUpdate));

		int previousWeight = -1;
        for (Channel channel1 : (LinkedList<Channel>) list) {
            if (previousWeight == 999) {
                throw new IllegalStateException("Unable to resolve duplicates. Chanel number are over bounds 1 - 999");
            }
            if (channel1.getUserWeight() == previousWeight) {
                channel1.setUserWeight(channel1.getUserWeight() + 1);
            }
            previousWeight = channel1.getUserWeight();
        }

		return list;
	}
}
