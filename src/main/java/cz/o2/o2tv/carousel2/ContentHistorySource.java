/*
 * Loads content history into a given LiveData: it first posts an empty resource, then starts an
 * async request whose callback later sets the result or the error.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.nangu.ContentHistory;
import java.util.List;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.rest.nangu.requests.GetContentHistoryRequest;
import cz.o2.o2tv.repository.LiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

public final class ContentHistorySource extends LiveDataLoader<List<ContentHistory>> {
    @Override
    protected void load(MutableLiveData liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        liveData.postValue(Resource.Companion.empty());
        // Nothing is returned here; the result arrives only through the callback, which writes
        // into this same liveData.
        new GetContentHistoryRequest(0, 199, 1, null).executeAsync(new ContentHistoryCallback(liveData));
    }
}
