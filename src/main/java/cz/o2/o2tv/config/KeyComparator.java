package cz.o2.o2tv.config;

import cz.o2.o2tv.core.models.unity.Channel;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Orders channels by weight; on equal weight the updated channel goes after the other one.
 */
final class KeyComparator<T> implements Comparator<Channel> {
	KeyComparator(Channel channelToUpdate) {
		this.channelToUpdate = channelToUpdate;
	}

	final Channel channelToUpdate;

	@Override
	public final int compare(Channel o1, Channel o2) {
		// Ties between two channels, neither of them the updated one, compare as equal, so the
		// sort keeps their existing order.
		return o1.getUserWeight() == o2.getUserWeight() ? (Intrinsics.areEqual(o1.getChannelKey(), this.channelToUpdate.getChannelKey()) ? 1 : (Intrinsics.areEqual(o2.getChannelKey(), this.channelToUpdate.getChannelKey()) ? -1 : 0)) : Intrinsics.compare(o1.getUserWeight(), o2.getUserWeight());
	}
}
