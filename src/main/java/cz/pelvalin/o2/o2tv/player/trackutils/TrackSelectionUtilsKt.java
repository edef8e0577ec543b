/*
 * Collects distinct bitrates and languages from every format of every track group into TreeSets of
 * SelectableValue items. Bitrates are sorted highest first; languages put the root locale first
 * and sort the rest by tag. Both methods return null rather than an empty set when nothing is
 * found, since each set is only created on its first add.
 */
package cz.pelvalin.o2.o2tv.player.trackutils;

import com.google.android.exoplayer2.source.TrackGroupArray;

import cz.pelvalin.o2.o2tv.player.model.SelectableValue;

import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

public final class TrackSelectionUtilsKt {

    public static SortedSet<SelectableValue<Integer>> getSelectableBitrates(TrackGroupArray trackGroups) {
        TreeSet<SelectableValue<Integer>> selectable = null;
        int groupIndex = 0;

        for(int length = trackGroups.length; groupIndex < length; ++groupIndex) {
            int formatCount = trackGroups.get(groupIndex).length;
            for(int formatIndex = 0; formatIndex < formatCount; ++formatIndex) {
                if (selectable == null) {
                    selectable = new TreeSet<>(BitrateComparator.INSTANCE);
                }
                // Formats sharing a bitrate, for example 3000 in two groups, collapse into one
                // entry because the comparator returns 0 for them.
                selectable.add(new SelectableValue<>(Integer.valueOf(trackGroups.get(groupIndex).getFormat(formatIndex).bitrate), false, 2, null));
            }
        }

        return selectable;
    }

    public static SortedSet<SelectableValue<Locale>> getSelectableLocales(TrackGroupArray trackGroups) {
        TreeSet<SelectableValue<Locale>> selectable = null;
        int groupIndex = 0;
        for(int length = trackGroups.length; groupIndex < length; ++groupIndex) {
            int formatCount = trackGroups.get(groupIndex).length;
            for(int formatIndex = 0; formatIndex < formatCount; ++formatIndex) {
                // Formats without a language tag are skipped, so an array holding only untagged
                // formats gives null.
                if (trackGroups.get(groupIndex).getFormat(formatIndex).language != null) {
                    if (selectable == null) {
                        selectable = new TreeSet<>(LocaleComparator.INSTANCE);
                    }
                    selectable.add(new SelectableValue<>(new Locale(trackGroups.get(groupIndex).getFormat(formatIndex).language), false, 2, null));
                }
            }

        }

        return selectable;
    }
}
