/*
 * Loads the movies related to one movie id from the REST API into a LiveData of Resource, as the
 * LiveDataLoader's load step. Load first posts an empty resource, then starts an asynchronous
 * request whose callback replaces it with either a success holding the list or an error holding
 * the exception message. The database is used only to hand its purchasedMovieDao to the request.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.requests.GetRelatedMoviesRequest;
import cz.o2.o2tv.core.rest.unity.responses.RelatedMoviesResponse;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.repository.LiveDataLoader;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RelatedMoviesLiveData extends LiveDataLoader<List<Movie>> {
    private final AppDatabase database;
    private final int movieId;

    public RelatedMoviesLiveData(AppDatabase database, int movieId) {
        this.database = database;
        this.movieId = movieId;
    }

    @Override
    protected void load(MutableLiveData<Resource<List<Movie>>> liveData) {
        MutableLiveData<Resource<List<Movie>>> mutableLiveData = liveData;
        // postValue is used because load may run off the main thread.
        mutableLiveData.postValue(Resource.Companion.empty());
        // The callback holds the same LiveData, so its result overwrites the empty value posted
        // just before.
        new GetRelatedMoviesRequest(database.purchasedMovieDao(), movieId).executeAsync(new RelatedMoviesCallback(liveData));
    }

    /**
     * Both handlers use setValue, which requires these callbacks to be delivered on the main
     * thread.
     */
    public static final class RelatedMoviesCallback extends RequestCallback<RelatedMoviesResponse> {
        final MutableLiveData liveData;

        RelatedMoviesCallback(MutableLiveData liveData) {
            super();
            this.liveData = liveData;
        }

        @Override
        public void onError(ApiException apiException) {
            // The error carries only the exception message, which may be null.
            this.liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(RelatedMoviesResponse response) {
            MutableLiveData mutableLiveData = this.liveData;
            Resource.Companion companion = Resource.Companion;
            List<Movie> result;
            // A null response or a null result list both become an empty list, so observers
            // receive a success with a list rather than null data.
            if (response == null || (result = response.getResult()) == null) {
                result = CollectionsKt.emptyList();
            }
            mutableLiveData.setValue(companion.success(result));
        }
    }
}
