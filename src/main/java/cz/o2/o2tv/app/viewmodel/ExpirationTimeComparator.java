/*
 * Comparator for sorting PvrProgram recordings by their expiration time.
 */
package cz.o2.o2tv.app.viewmodel;

import cz.o2.o2tv.core.models.nangu.PvrProgram;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders recordings by expiration time, latest first. */
public final class ExpirationTimeComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T left, T right) {
        // Passing right before left reverses natural order; any element that is not a PvrProgram
        // throws ClassCastException.
        return ComparisonsKt.compareValues(((PvrProgram) right).getExpirationTime(), ((PvrProgram) left).getExpirationTime());
    }
}
