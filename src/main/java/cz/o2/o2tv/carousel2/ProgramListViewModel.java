/*
 * Holds two independent program lists, past and future, each in its own MutableLiveData. A getter
 * starts loading its list only when the list has no value or holds a value with null data. Both
 * lists go through fetchPrograms, which posts an empty resource and then either runs a TV search
 * bounded by the current time or requests the carousel's programs with the filter's future flag
 * set. The callbacks write a success resource with the result or the flattened search groups, or
 * an unknown-error resource with the exception message.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.CarouselFilter;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.unity.SearchGroupItem;
import cz.o2.o2tv.core.models.unity.SearchGroupedSearch;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.requests.GetProgramsRequest;
import cz.o2.o2tv.core.rest.unity.requests.SearchTvRequest;
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchTvListsResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides past and future program lists, loading each one only while it has no data.
 */
public final class ProgramListViewModel {

    private final Carousel carousel;
    private final String query;

    /**
     * Created eagerly but left without a value until the matching getter first runs a load.
     */
    private final MutableLiveData<Resource<List<Program>>> pastPrograms = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<Program>>> futurePrograms = new MutableLiveData<>();

    /**
     * The query takes precedence; otherwise the carousel needs a filter and a non-blank data source.
     * @param carousel extra program list
     * @param query search query
     */
    public ProgramListViewModel(Carousel carousel, String query) {
        this.carousel = carousel;
        this.query = query;
    }

    private void requestPrograms(String carouselId, @NotNull CarouselFilter filter, @NotNull MutableLiveData<Resource<List<Program>>> liveData, boolean future) {
        // Changes the carousel's own filter object, which the past and future requests share. The
        // flag is read into query parameters immediately, so each request gets its own value, but
        // afterwards the object keeps whichever flag was set last.
        filter.setFuture(future);
        // carouselId is the carousel's data source, passed in from fetchPrograms.
        new GetProgramsRequest(carouselId, 0, Integer.valueOf(199), filter.toQueryParams()).executeAsync(new ProgramsCallback(liveData));
    }

    private void fetchPrograms(@NotNull MutableLiveData<Resource<List<Program>>> liveData, boolean future) {
        liveData.postValue(Resource.Companion.empty());

        // The query wins over the carousel, and only null counts as absent, so "" still runs a
        // search. The carousel path needs both a filter and a non-blank data source.
        if (query != null) {
            searchPrograms(query, liveData, future);
        } else if (carousel != null && carousel.getFilter() != null
                && !(carousel.getDataSource() == null || StringsKt.isBlank(carousel.getDataSource()))) {
            requestPrograms(carousel.getDataSource(), carousel.getFilter(), liveData, future);
        } else {
            // Escapes from getFuturePrograms or getPastPrograms to the caller when neither a query
            // nor a usable carousel was given.
            throw new IllegalStateException("None of required arguments is provided.");
        }
    }

    private void loadFuturePrograms(@NotNull MutableLiveData<Resource<List<Program>>> liveData) {
        fetchPrograms(liveData, true);
    }

    private void loadPastPrograms(@NotNull MutableLiveData<Resource<List<Program>>> liveData) {
        fetchPrograms(liveData, false);
    }

    private void searchPrograms(String query, @NotNull MutableLiveData<Resource<List<Program>>> liveData, boolean future) {
        // The current time splits the two lists. With now = 1000, a future search sends minStart =
        // "1000" and a past search sends maxEnd = "1000", both in milliseconds.
        long currentTimeMillis = System.currentTimeMillis();
        MultiValueMap<String, String> filters = new MultiValueMap<>();
        String key;
        String value;
        if (future) {
            key = "minStart";
            value = String.valueOf(currentTimeMillis);
        } else {
            key = "maxEnd";
            value = String.valueOf(currentTimeMillis);
        }
        filters.put(key, value);
        SearchTvRequest request = new SearchTvRequest(query, filters);
        request.executeAsync(new SearchTvCallback(liveData));
    }

    @NotNull
    public LiveData<Resource<List<Program>>> getFuturePrograms() {
        // Any value whose data is null, whatever its state, triggers another load; once a list
        // holds data, later calls return it without a request.
        if (futurePrograms.getValue() == null
                || futurePrograms.getValue().getData() == null) {
            loadFuturePrograms(futurePrograms);
        }
        return futurePrograms;
    }

    @NotNull
    public LiveData<Resource<List<Program>>> getPastPrograms() {
        // Same rule as getFuturePrograms, applied separately to the past list.
        if (pastPrograms.getValue() == null
                || pastPrograms.getValue().getData() == null) {
            loadPastPrograms(pastPrograms);
        }
        return pastPrograms;
    }

    static final class ProgramsCallback extends RequestCallback<EpgGroupedResponse> {
        final MutableLiveData<Resource<List<Program>>> liveData;

        ProgramsCallback(@NotNull MutableLiveData<Resource<List<Program>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable EpgGroupedResponse response) {
            // A null response gives success with null data.
            liveData.setValue(Resource.Companion.success(response != null ? response.getResult() : null));
        }
    }

    static final class SearchTvCallback extends RequestCallback<SearchTvListsResponse> {
        final MutableLiveData<Resource<List<Program>>> liveData;

        SearchTvCallback(@NotNull MutableLiveData<Resource<List<Program>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onError(@NotNull ApiException apiException) {
            liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(@Nullable SearchTvListsResponse response) {
            List<Program> list;
            if (response != null) {
                // Collects every group's programs into one list, group after group in the order
                // given.
                ArrayList arrayList = new ArrayList();
                SearchGroupedSearch searchGroupedSearch = response.getGroupedSearch();
                // Missing grouped search or groups gives null data, whereas present groups with no
                // programs give an empty list.
                if (searchGroupedSearch != null && searchGroupedSearch.getGroups() != null) {
                    for (final SearchGroupItem groupItem : searchGroupedSearch.getGroups()) {
                        CollectionsKt.addAll(arrayList, groupItem.getPrograms());
                    }
                    list = arrayList;
                } else {
                    list = null;
                }
            } else {
                list = null;
            }
            liveData.setValue(Resource.Companion.success(list));
        }
    }

}
