/*
 * Request callback that turns the grouped-program response into a Resource on the given LiveData:
 * success with the response's result, or an unknown error carrying the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.responses.ProgramGroupedResponse;

import kotlin.jvm.internal.Intrinsics;

public final class GroupedProgramsCallback extends RequestCallback<ProgramGroupedResponse> {
    final MutableLiveData $liveData;

    GroupedProgramsCallback(MutableLiveData mutableLiveData) {
        super();
        this.$liveData = mutableLiveData;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        // setValue, unlike postValue, may only be called on the main thread, so these callbacks
        // must be delivered there.
        this.$liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(ProgramGroupedResponse programGroupedResponse) {
        Object result;
        MutableLiveData mutableLiveData = this.$liveData;
        Resource.Companion companion = Resource.Companion;
        // A null response still posts success, with a null result.
        if (programGroupedResponse != null) {
            result = programGroupedResponse.getResult();
        } else {
            result = null;
        }
        mutableLiveData.setValue(companion.success(result));
    }
}
