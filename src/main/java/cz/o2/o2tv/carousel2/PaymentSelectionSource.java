/*
 * Loads the payment methods for one selection id. It posts an empty resource into the LiveData,
 * then runs an async request whose PaymentSelectionCallback later sets the list or the error.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.mediator.PaymentMethod;
import java.util.List;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.rest.mediator.requests.GetPaymentSelectionRequest;
import cz.o2.o2tv.repository.LiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentSelectionSource extends LiveDataLoader<List<PaymentMethod>> {
    /**
     * Fixed per source; every load asks for this same id.
     */
    private final int selectionId;

    public PaymentSelectionSource(int selectionId) {
        this.selectionId = selectionId;
    }

    @Override
    protected void load(MutableLiveData liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        liveData.postValue(Resource.Companion.empty());
        new GetPaymentSelectionRequest(this.selectionId).executeAsync(new PaymentSelectionCallback(liveData));
    }
}
