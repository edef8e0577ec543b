/*
 * Builds the TV search call from a query and an optional map of extra parameters.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.responses.SearchTvListsResponse;

import retrofit2.Call;

/**
 * Searches TV broadcasts; the extra parameters narrow the time range.
 */
public final class SearchTvRequest extends UnityApiRequest<SearchTvListsResponse> {
    private final String query;
    private final MultiValueMap<String, String> params;

    /**
     * params may be null, and createCall handles that case.
     */
    public SearchTvRequest(String query, MultiValueMap<String, String> params) {
        this.query = query;
        this.params = params;
    }

    @Override
    public Call<SearchTvListsResponse> createCall() {
        // A null params map is swapped for an empty map, so the search then runs on the query
        // alone.
        return ApiClient.INSTANCE.getUnityApi().searchTvDepr(query, params != null ? params : new MultiValueMap<String, String>());
    }
}
