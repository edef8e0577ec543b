/*
 * Sends the new purchase PIN together with the given token to Nangu's changePurchasePin call; the
 * response carries no body.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;

public final class ChangePurchasePinRequest extends NanguApiRequest<Void> {

    private final String pin;

    private final String token;

    public ChangePurchasePinRequest(String newPin, String token) {
        super();
        this.pin = newPin;
        this.token = token;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().changePurchasePin(this.pin, this.token);
    }
}
