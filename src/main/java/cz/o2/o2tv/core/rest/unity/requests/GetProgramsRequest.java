/*
 * Builds the programme call for one data source and page. It reads the user's encoded channels
 * from the session store when the call is built, so the latest channel set is used.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse;

import retrofit2.Call;

/**
 * Programmes of a carousel's data source, limited to the user's channels.
 */
public final class GetProgramsRequest extends UnityApiRequest<EpgGroupedResponse> {
    private final String dataSource;
    private final int offset;
    private final Integer limit;
    private final MultiValueMap<String, String> params;

    /**
     * limit and params may be null, while offset is a plain int.
     */
    public GetProgramsRequest(String dataSource, int offset, Integer limit, MultiValueMap<String, String> params) {
        this.dataSource = dataSource;
        this.offset = offset;
        this.limit = limit;
        this.params = params;
    }

    @Override
    public Call<EpgGroupedResponse> createCall() {
        // A null params map is swapped for an empty map, so the API method always gets a map.
        return ApiClient.INSTANCE.getUnityApi().getEpgChannels(dataSource, UserSessionStore.INSTANCE.getEncodedChannels(), offset, limit,
                params != null ? params : new MultiValueMap<String, String>());
    }
}
