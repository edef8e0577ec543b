/*
 * Loads one movie's detail into a LiveData. It posts an empty resource, then runs an async request
 * for movieId, handing it the purchased-movie DAO and a MovieDetailCallback that fills the same
 * LiveData.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.unity.requests.GetMovieDetailRequest;
import cz.o2.o2tv.repository.LiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

public final class MovieDetailSource extends LiveDataLoader<Movie> {
    private final AppDatabase database;
    private final int movieId;

    public MovieDetailSource(AppDatabase appDatabase, int movieId) {
        super();
        // A null database is rejected at construction, before any load can reach
        // purchasedMovieDao().
        Intrinsics.checkParameterIsNotNull(appDatabase, "mDatabase");
        this.database = appDatabase;
        this.movieId = movieId;
    }

    @Override
    protected void load(MutableLiveData<Resource<Movie>> liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        liveData.postValue(Resource.Companion.empty());
        new GetMovieDetailRequest(this.database.purchasedMovieDao(), this.movieId).executeAsync(new MovieDetailCallback(liveData));
    }
}
