/*
 * Drives a single movie payment through a PaymentRequestHandler, which initController creates from
 * the movie's entity id and the chosen payment method. Callers send the collected input values
 * with submitParameters. Errors and the payment result are watched through two single-delivery
 * events, fetched from the handler on first access and then cached. The class extends
 * AndroidViewModel directly, so it has no login or session hooks, and every member except the
 * constructor and initController throws UninitializedPropertyAccessException until initController
 * has run.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import cz.o2.o2tv.recording.PaymentRequestHandler;
import cz.o2.o2tv.core.models.mediator.PaymentMethod;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.config.SingleLiveEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Map;

public final class PaymentViewModel extends AndroidViewModel {

    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PaymentViewModel.class), "apiExceptionData", "getApiExceptionData()Lcz/o2/o2tv/core/utils/SingleLiveEvent;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PaymentViewModel.class), "purchaseStatusData", "getPurchaseStatusData()Lcz/o2/o2tv/core/utils/SingleLiveEvent;"))};
    private PaymentRequestHandler mController;
    /**
     * Both events belong to the handler itself, so a second initController call leaves existing
     * observers attached to the first handler's events.
     */
    private final Lazy apiExceptionData$delegate = LazyKt.lazy(new Function0<SingleLiveEvent<ApiException>>() {
        @Override
        public SingleLiveEvent<ApiException> invoke() {
            return getController(PaymentViewModel.this).getErrorEvent();
        }
    });
    private final Lazy purchaseStatusData$delegate = LazyKt.lazy(new Function0<SingleLiveEvent<Resource<PaymentResponse>>>() {
        @Override
        public SingleLiveEvent<Resource<PaymentResponse>> invoke() {
            return getController(PaymentViewModel.this).getPaymentResult();
        }
    });

    public PaymentViewModel(Application application) {
        super(application);
    }

    public static final PaymentRequestHandler getController(PaymentViewModel viewModel) {
        PaymentRequestHandler paymentRequestHandler = viewModel.mController;
        if (paymentRequestHandler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
        return paymentRequestHandler;
    }

    public final SingleLiveEvent<ApiException> getApiExceptionData() {
        Lazy delegate = this.apiExceptionData$delegate;
        KProperty property = $$delegatedProperties[0];
        return (SingleLiveEvent) delegate.getValue();
    }

    public final SingleLiveEvent<Resource<PaymentResponse>> getPurchaseStatusData() {
        Lazy delegate = this.purchaseStatusData$delegate;
        KProperty property = $$delegatedProperties[1];
        return (SingleLiveEvent) delegate.getValue();
    }

    /**
     * movie must be non-null, since getEntityId is called on it; only the entity id and the
     * payment method are passed on to the handler.
     */
    public final void initController(Movie movie, PaymentMethod paymentMethod) {
        this.mController = new PaymentRequestHandler(movie.getEntityId(), paymentMethod);
    }

    /**
     * Values are keyed by PaymentMethod.InputParam.InputParamKey, and the map is passed to
     * submitPayment unchanged.
     */
    public final void submitParameters(Map<PaymentMethod.InputParam.InputParamKey, String> parameters) {
        PaymentRequestHandler paymentRequestHandler = PaymentViewModel.this.mController;
        if (paymentRequestHandler != null) {
            paymentRequestHandler.submitPayment(parameters);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }
}
