package cz.pelvalin.o2.o2tv.player.trackutils;

import cz.pelvalin.o2.o2tv.player.model.RootLocaleHolder;
import cz.pelvalin.o2.o2tv.player.model.SelectableValue;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

final class LocaleComparator<T> implements Comparator<SelectableValue<Locale>> {
    public static final LocaleComparator INSTANCE = new LocaleComparator();

    @Override
    public final int compare(SelectableValue<Locale> first, SelectableValue<Locale> second) {
        // The root locale comes first; the others are ordered by their language tag, so a TreeSet
        // finds and merges a locale that is added twice.
        return Objects.equals(first.getValue(), second.getValue()) ? 0 : (Objects.equals(first.getValue(), RootLocaleHolder.getRoot()) ? -1
                : Objects.equals(second.getValue(), RootLocaleHolder.getRoot()) ? 1 : first.getValue().toString().compareTo(second.getValue().toString()));
    }
}
