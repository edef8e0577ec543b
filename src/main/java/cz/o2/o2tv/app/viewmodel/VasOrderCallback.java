/*
 * Reduces the outcome of a VAS order request to one OrderCode, which it passes to the function
 * given at construction. The function is invoked exactly once per response or error.
 */
package cz.o2.o2tv.app.viewmodel;

import cz.o2.o2tv.core.models.unity.OrderCode;
import cz.o2.o2tv.core.models.unity.VasOrder;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VasOrderCallback extends RequestCallback<VasOrder> {
    final Function1<? super OrderCode, Unit> submitVasOrder;

    VasOrderCallback(Function1<? super OrderCode, Unit> submitVasOrder) {
        this.submitVasOrder = submitVasOrder;
    }

    @Override
    public void onError(ApiException apiException) {
        OrderCode orderCode;
        Integer statusCode = apiException.getStatusCode();
        Function1<? super OrderCode, Unit> callback = this.submitVasOrder;
        // Only HTTP status 400 maps to BAD_REQUEST; any other status, or a null status code, is
        // reported as NONE.
        if (statusCode != null && statusCode.intValue() == 400) {
            orderCode = OrderCode.BAD_REQUEST;
        } else {
            orderCode = OrderCode.NONE;
        }
        callback.invoke(orderCode);
    }

    @Override
    public void onSuccess(VasOrder vasOrder) {
        OrderCode code = vasOrder != null ? vasOrder.getCode() : null;
        // Only VAS_ORDERED passes through. A null order, a null code or any other code, for
        // example BAD_REQUEST in a success body, is reported as NONE.
        if (code != OrderCode.VAS_ORDERED) {
            this.submitVasOrder.invoke(OrderCode.NONE);
        } else {
            this.submitVasOrder.invoke(code);
        }
    }
}
