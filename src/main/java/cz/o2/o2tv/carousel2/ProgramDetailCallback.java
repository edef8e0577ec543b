/*
 * Puts the program-detail outcome into the given LiveData: the Program itself as a success, or an
 * unknown error holding the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.request.RequestCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ProgramDetailCallback extends RequestCallback<Program> {
    final MutableLiveData liveData;

    ProgramDetailCallback(MutableLiveData data) {
        super();
        liveData = data;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(Program program) {
        // The response is already the Program, so it is passed through unchanged, null included.
        liveData.setValue(Resource.Companion.success(program));
    }
}
