/*
 * Receives the content-history request's outcome and writes it into the LiveData it was given.
 * Success stores the response's history list; an error stores an unknown-error resource holding
 * the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.responses.GetContentHistoryResponse;
import cz.o2.o2tv.core.rest.request.RequestCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ContentHistoryCallback extends RequestCallback<GetContentHistoryResponse> {
    /**
     * Shared with the source that started the request; each outcome replaces its current value.
     */
    final MutableLiveData liveData;

    ContentHistoryCallback(MutableLiveData data) {
        super();
        liveData = data;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(GetContentHistoryResponse response) {
        liveData.setValue(Resource.Companion.success(response != null ? response.getContentHistories() : null));
    }
}
