/*
 * Converts the purchased-movies response into Movie objects and stores them as a success in the
 * given LiveData, or stores an unknown error carrying the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.nangu.MovieEntity;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse;
import cz.o2.o2tv.core.rest.request.RequestCallback;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public final class PurchasedMoviesCallback extends RequestCallback<MoviesResponse> {
    final MutableLiveData liveData;

    PurchasedMoviesCallback(MutableLiveData data) {
        super();
        liveData = data;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(MoviesResponse response) {
        Iterable entities;
        Collection movies;
        MutableLiveData data = liveData;
        Resource.Companion companion = Resource.Companion;
        // A null response or a null entity list yields success(null), not an error, so observers
        // must treat that as no data.
        if (response != null && (entities = response.getEntities()) != null) {
            // Capacity is the entity count when entities is a Collection and 10 otherwise; for
            // example, a list of 3 entities gives an ArrayList sized 3, filled in response order
            // with one toMovie result per entity.
            movies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entities, 10));
            for (MovieEntity it : (Iterable<MovieEntity>) entities) {
                movies.add(it.toMovie());
            }
        } else {
            movies = null;
        }
        data.setValue(companion.success(movies));
    }
}
