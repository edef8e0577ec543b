/*
 * Writes the payment-selection outcome into the LiveData it was given: the response's
 * payment-method list as a success, or an unknown error holding the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.mediator.responses.GetPaymentSelectionResponse;
import cz.o2.o2tv.core.rest.request.RequestCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentSelectionCallback extends RequestCallback<GetPaymentSelectionResponse> {
    /**
     * Passed in by PaymentSelectionSource.load; each outcome replaces its value.
     */
    final MutableLiveData liveData;

    PaymentSelectionCallback(MutableLiveData data) {
        super();
        liveData = data;
    }

    @Override
    public void onError(ApiException apiException) {
        Intrinsics.checkParameterIsNotNull(apiException, "apiException");
        liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
    }

    @Override
    public void onSuccess(GetPaymentSelectionResponse response) {
        MutableLiveData data = liveData;
        Resource.Companion companion = Resource.Companion;
        // A null response still counts as a success, carrying a null list, so observers must
        // handle a success with no data.
        data.setValue(companion.success(response != null ? response.getPaymentMethods() : null));
    }
}
