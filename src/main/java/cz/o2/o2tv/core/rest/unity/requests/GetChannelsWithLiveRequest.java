/*
 * Requests the channel list from the Unity API with no parameters; response handling is left to
 * UnityApiRequest.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.ChannelsResponse;

import retrofit2.Call;

public final class GetChannelsWithLiveRequest
        extends UnityApiRequest<ChannelsResponse> {
    @Override
    public Call<ChannelsResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi()
                .getChannels();
    }
}
