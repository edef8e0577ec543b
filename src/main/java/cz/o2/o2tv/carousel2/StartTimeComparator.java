/*
 * Orders items by start time, casting each to PvrProgram; Kotlin's compareValues places null start
 * times before non-null ones.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.nangu.PvrProgram;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class StartTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return ComparisonsKt.compareValues(((PvrProgram) a).getStartTime(), ((PvrProgram) b).getStartTime());
    }
}
