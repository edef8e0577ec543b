/*
 * Loads purchased movies into a LiveData through an async request whose PurchasedMoviesCallback
 * converts and sets the result. load runs it without touching the request's first-page flag.
 * refresh can raise that flag first, and it writes into the inherited mediator instead of a passed
 * LiveData.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest;
import cz.o2.o2tv.repository.ListLiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PurchasedMoviesSource extends ListLiveDataLoader<Movie> {
    private final AppDatabase database;

    public PurchasedMoviesSource(AppDatabase appDatabase) {
        super();
        Intrinsics.checkParameterIsNotNull(appDatabase, "mDatabase");
        this.database = appDatabase;
    }

    private final void loadMovies(MutableLiveData<Resource<List<Movie>>> liveData, boolean refresh) {
        liveData.postValue(Resource.Companion.empty());
        // The flag is held by the request class's Companion, so it is shared across requests; it
        // is set to true here only when refreshing from the beginning and is never reset in this
        // class.
        if (refresh) {
            GetPurchasedMoviesRequest.Companion.getFirstPageFlag().set(true);
        }
        new GetPurchasedMoviesRequest(this.database, 0, 199, 2, null).executeAsync(new PurchasedMoviesCallback((MutableLiveData) liveData));
    }

    @Override
    protected void load(MutableLiveData liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        loadMovies(liveData, false);
    }

    public final void refresh(boolean fromBegin) {
        loadMovies((MutableLiveData) getMediator(), fromBegin);
    }
}
