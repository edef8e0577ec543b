/*
 * Sends the entered purchase PIN for verification; only the status comes back, and NanguApiRequest
 * turns an error status into an exception.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
public final class VerifyPurchasePinRequest extends NanguApiRequest<Void> {
    private final String pin;

    public VerifyPurchasePinRequest(String pin) {
        this.pin = pin;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().verifyPurchasePin(pin);
    }
}
