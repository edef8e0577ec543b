/*
 * Searches channels by a text query, which is passed to the API unchanged.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.SearchChannelsResponse;

import retrofit2.Call;

public final class SearchChannelRequest extends UnityApiRequest<SearchChannelsResponse> {
    private final String query;

    public SearchChannelRequest(String query) {
        this.query = query;
    }

    @Override
    public Call<SearchChannelsResponse> createCall() {
        // The call is built fresh each time from the stored query.
        return ApiClient.INSTANCE.getUnityApi().searchChannels(query);
    }
}
