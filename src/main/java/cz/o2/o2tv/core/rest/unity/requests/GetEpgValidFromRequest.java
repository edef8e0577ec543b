/*
 * Requests EPG validity data from the Unity API's channel-days endpoint. The request takes no
 * parameters and leaves response handling to UnityApiRequest.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.GetEpgValidFromResponse;

import retrofit2.Call;

public final class GetEpgValidFromRequest extends UnityApiRequest<GetEpgValidFromResponse> {
    @Override
    public Call<GetEpgValidFromResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getEpgValidityChannelDays();
    }
}
