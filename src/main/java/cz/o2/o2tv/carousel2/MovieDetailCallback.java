/*
 * Turns the movie-detail response into a resource in the given LiveData: the detail as a success,
 * or an unknown error carrying the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.unity.responses.MovieDetailResponse;

import kotlin.jvm.internal.Intrinsics;

public final class MovieDetailCallback extends RequestCallback<MovieDetailResponse> {
    final MutableLiveData liveData;

    MovieDetailCallback(MutableLiveData data) {
        super();
        liveData = data;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(MovieDetailResponse response) {
        // The detail is cast to Movie, so a response whose detail is another type throws here; a
        // null response becomes success(null), not an error.
        liveData.setValue(Resource.Companion.success(response != null ? (Movie) response.getDetail() : null));
    }
}
