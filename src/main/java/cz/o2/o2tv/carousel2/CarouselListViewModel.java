/*
 * Loads one named list of carousels into the live data that ListLiveDataLoader passes to load. The
 * list name picks the request: the series-season name sends a series-specific request built from
 * seriesId, and any other name sends a general carousel-lists request built from the name itself.
 * The request runs asynchronously, and CarouselListCallback then writes either an unknown-error
 * resource with the exception message or a success resource with the response's result list.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.repository.ListLiveDataLoader;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.requests.GetCarouselListsRequest;
import cz.o2.o2tv.core.rest.unity.requests.GetCarouselSeriesListsRequest;
import cz.o2.o2tv.core.rest.unity.responses.CarouselListResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a carousel list.
 */
public final class CarouselListViewModel extends ListLiveDataLoader<Carousel> {

    private final String listName;
    /**
     * Read only when listName equals the SERIES_SEASON string; for every other name the value is
     * ignored.
     */
    private final long seriesId;

    /**
     * @param listName name of carousel list
     * @param seriesId used only when listName is SERIES_SEASON
     */
    public CarouselListViewModel(@NotNull String listName, long seriesId) {
        this.listName = listName;
        this.seriesId = seriesId;
    }

    @Override
    protected void load(@NotNull MutableLiveData liveData) {
        // The name is matched exactly against the enum's string value. "series_season" selects the
        // series request with seriesId, while "homepage" or any other string, including ones that
        // no ListType holds, is passed unchanged to the general request.
        CarouselListCallback callback = new CarouselListCallback(liveData);
        (ListType.SERIES_SEASON.getStringVal().equals(listName)
                        ? new GetCarouselSeriesListsRequest(seriesId)
                        : new GetCarouselListsRequest(listName)).executeAsync(callback);
    }

    static final class CarouselListCallback extends RequestCallback<CarouselListResponse> {
        final MutableLiveData<Resource<List<Carousel>>> liveData;

        CarouselListCallback(@NotNull MutableLiveData<Resource<List<Carousel>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            // setValue is the main-thread LiveData setter, so the callback has to be delivered on
            // the main thread.
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable CarouselListResponse response) {
            // A null response still gives a success resource, with null data rather than an error.
            liveData.setValue(Resource.Companion.success(response != null ? response.getResult() : null));
        }
    }

    /**
     * Maps each list kind to the string that callers pass as listName; this class only compares
     * against SERIES_SEASON.
     */
    public enum ListType {
        HOMEPAGE("homepage"),
        CATALOGUE_VOD("catalogueVod"),
        CATALOGUE("catalogue"),
        SERIES_SEASON("series_season");

        private final String stringVal;

        ListType(String stringVal) {
            this.stringVal = stringVal;
        }

        public final String getStringVal() {
            return stringVal;
        }
    }
}
