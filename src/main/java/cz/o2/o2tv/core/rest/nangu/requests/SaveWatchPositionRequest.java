/*
 * Records how far the user got in a content item by sending its id, its data type and the position
 * to the Nangu addVisitedContent call; the position is a boxed Double passed as given.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
public final class SaveWatchPositionRequest extends NanguApiRequest<Void> {
    private final int contentId;
    private final String contentDataType;
    private final Double position;

    public SaveWatchPositionRequest(int contentId, String contentDataType, Double position) {
        this.contentId = contentId;
        this.contentDataType = contentDataType;
        this.position = position;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().addVisitedContent(
                contentId,
                contentDataType,
                position
        );
    }
}
