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
        // Only the root locale gets a real order. Any two different non-root locales compare as 1,
        // so in a TreeSet the root comes first and the rest stay in insertion order.
        return Objects.equals(first.getValue(), second.getValue()) ? 0 : (Objects.equals(first.getValue(), RootLocaleHolder.getRoot()) ? -1 : 1);
    }
}
