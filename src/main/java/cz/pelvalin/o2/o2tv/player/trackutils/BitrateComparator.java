/*
 * Orders bitrate choices from highest to lowest, with equal bitrates comparing as 0 so a TreeSet
 * keeps one entry per bitrate.
 */
package cz.pelvalin.o2.o2tv.player.trackutils;

import cz.pelvalin.o2.o2tv.player.model.SelectableValue;

import java.util.Comparator;

final class BitrateComparator<T> implements Comparator<SelectableValue<Integer>> {
    public static final BitrateComparator INSTANCE = new BitrateComparator();

    @Override
    public final int compare(SelectableValue<Integer> first, SelectableValue<Integer> second) {
        // Example: 5000 against 3000 gives -1.
        return first.getValue().intValue() == second.getValue().intValue() ? 0 : first.getValue().intValue() > second.getValue().intValue() ? -1 : 1;
    }
}
