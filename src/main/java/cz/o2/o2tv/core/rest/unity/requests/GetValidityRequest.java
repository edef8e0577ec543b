package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.GetValidFromResponse;

import retrofit2.Call;

/**
 * The time from which the server's EPG data is valid.
 */
public final class GetValidityRequest extends UnityApiRequest<GetValidFromResponse> {

    @Override
    public Call<GetValidFromResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getEpgValidity();
    }
}
