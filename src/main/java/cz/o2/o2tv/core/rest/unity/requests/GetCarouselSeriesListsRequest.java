/*
 * Fetches the carousel lists for one series: the seriesId given to the constructor is sent to the
 * Unity program-lists endpoint.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.CarouselListResponse;

import retrofit2.Call;

public final class GetCarouselSeriesListsRequest extends UnityApiRequest<CarouselListResponse> {
    private final long seriesId;

    public GetCarouselSeriesListsRequest(long seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public Call<CarouselListResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getProgramLists(this.seriesId);
    }
}
