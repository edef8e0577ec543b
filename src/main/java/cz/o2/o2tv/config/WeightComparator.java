/*
 * Orders channels by ascending user weight, casting each element to Channel, so it only applies to
 * lists of channels.
 */
package cz.o2.o2tv.config;

import cz.o2.o2tv.core.models.unity.Channel;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class WeightComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T o1, T o2) {
		return ComparisonsKt.compareValues(((Channel) o1).getUserWeight(), ((Channel) o2).getUserWeight());
	}
}
