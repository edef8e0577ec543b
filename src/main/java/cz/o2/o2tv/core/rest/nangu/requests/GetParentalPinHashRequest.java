/*
 * Builds the Nangu call that fetches the parental PIN hash, parsed into a ParentalPinHashResponse.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.ParentalPinHashResponse;

import retrofit2.Call;

public final class GetParentalPinHashRequest extends NanguApiRequest<ParentalPinHashResponse> {

    @Override
    public Call<ParentalPinHashResponse> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().getParentalPinHash();
    }
}
