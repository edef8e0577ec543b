/*
 * LiveData map function that keeps only recordings that have already started, sorted by
 * ExpirationTimeComparator. It hands the filtered list back through Resource.withDataDefault
 * together with the input resource.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.arch.core.util.Function;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.nangu.PvrProgram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

final class PastRecordingsMapper implements Function {
    public static final PastRecordingsMapper INSTANCE = new PastRecordingsMapper();

    PastRecordingsMapper() {
    }

    /**
     * The resource itself must be non-null; null data stays null instead of becoming an empty
     * list.
     */
    public final Resource<List<PvrProgram>> apply(Resource<? extends List<PvrProgram>> resource) {
        List sorted;
        Resource.Companion companion = Resource.Companion;
        List list = (List) resource.getData();
        if (list != null) {
            Collection collection = new ArrayList();
            for (Object next : list) {
                // Now is read again for each element, and the test is strict: with now at 1500, a
                // start of 1000 is kept, but a start of exactly 1500 fits neither this list nor
                // the upcoming one.
                if (((PvrProgram) next).getStartTime() < System.currentTimeMillis()) {
                    collection.add(next);
                }
            }
            sorted = CollectionsKt.sortedWith(collection, new ExpirationTimeComparator());
        } else {
            sorted = null;
        }
        return Resource.Companion.withDataDefault(companion, resource, 0, sorted, null, 10, null);
    }

    /**
     * Bridge for the raw Function interface; the input must be a Resource or the cast fails.
     */
    @Override
    public Object apply(Object input) {
        return apply((Resource) input);
    }
}
