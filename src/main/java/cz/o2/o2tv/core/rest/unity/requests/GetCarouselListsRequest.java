/*
 * Fetches carousel lists from the Unity API, either with a caller-built parameter map or with a
 * single name parameter. The map is kept by reference and sent as it is by createCall.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.responses.CarouselListResponse;

import retrofit2.Call;

public final class GetCarouselListsRequest extends UnityApiRequest<CarouselListResponse> {
    private final MultiValueMap<String, String> params;

    public GetCarouselListsRequest(MultiValueMap<String, String> params) {
        this.params = params;
    }

    public GetCarouselListsRequest(String listName) {
        this.params = new MultiValueMap<>();
        this.params.put("name", listName);
    }

    @Override
    public Call<CarouselListResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi()
                .getLists(this.params);
    }
}
