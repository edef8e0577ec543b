/*
 * LiveData map function that keeps only recordings whose start time is still in the future. They
 * stay in source order with no sorting, and the list is handed back through
 * Resource.withDataDefault like the past-recordings mapper.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.arch.core.util.Function;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.nangu.PvrProgram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class UpcomingRecordingsMapper implements Function {
    public static final UpcomingRecordingsMapper INSTANCE = new UpcomingRecordingsMapper();

    UpcomingRecordingsMapper() {
    }

    public final Resource<List<PvrProgram>> apply(Resource<? extends List<PvrProgram>> resource) {
        Collection collection;
        Resource.Companion companion = Resource.Companion;
        List list = (List) resource.getData();
        if (list != null) {
            collection = new ArrayList();
            for (Object next : list) {
                // Strictly greater, so a recording that has already started goes to the past list
                // and not here.
                if (((PvrProgram) next).getStartTime() > System.currentTimeMillis()) {
                    collection.add(next);
                }
            }
        } else {
            collection = null;
        }
        return Resource.Companion.withDataDefault(companion, resource, 0, collection, null, 10, null);
    }

    @Override
    public Object apply(Object input) {
        // Bridge for the raw Function interface; a non-Resource input fails the cast.
        return apply((Resource) input);
    }
}
