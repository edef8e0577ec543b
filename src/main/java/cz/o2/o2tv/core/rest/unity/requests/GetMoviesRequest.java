/*
 * Loads one page of movies from a data source, optionally filtered, and gives MoviesApiRequest the
 * movies from the response. createCall sends the data source, page, page size and filter to the
 * Unity movies endpoint, and extractMovies reads the items of the catalogue in the response body.
 * The PurchasedMovieDao is only forwarded to the superclass.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.responses.GetMoviesResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import retrofit2.Call;
import retrofit2.Response;

public final class GetMoviesRequest extends MoviesApiRequest<GetMoviesResponse> {
    private final String dataSource;
    private final MultiValueMap<String, String> filter;
    private final int page;
    private final int pageSize;

    public GetMoviesRequest(PurchasedMovieDao purchasedMovieDao, String dataSource, int page, int pageSize, MultiValueMap<String, String> filter) {
        super(purchasedMovieDao);
        this.dataSource = dataSource;
        this.page = page;
        this.pageSize = pageSize;
        // The filter is stored by reference and read again in each createCall, so changes the
        // caller makes to it after construction are sent.
        this.filter = filter;
    }

    // Default-arguments constructor: bits 4 and 8 of the mask reset page and pageSize to 0.
    public GetMoviesRequest(PurchasedMovieDao purchasedMovieDao, String dataSource, int page, int pageSize, MultiValueMap<String, String> filter, int defaultsMask, DefaultConstructorMarker marker) {
        // With mask 4, for example, page becomes 0 while pageSize keeps its value; the filter is
        // passed through unchanged.
        this(purchasedMovieDao, dataSource, (defaultsMask & 4) != 0 ? 0 : page, (defaultsMask & 8) != 0 ? 0 : pageSize, filter);
    }

    @Override
    public Call<GetMoviesResponse> createCall() {
        // A null filter is sent as a new empty MultiValueMap.
        return ApiClient.INSTANCE.getUnityApi().getMovies(this.dataSource, this.page, this.pageSize, this.filter != null ? this.filter : new MultiValueMap<>());
    }

    @Override
    public List<Movie> extractMovies(Response<GetMoviesResponse> response) {
        // A missing body, catalogue or item list all fall back to CollectionsKt.emptyList(), so the caller
        // cannot tell them apart.
        GetMoviesResponse body = response.body();
        if (body != null) {
            GetMoviesResponse.Catalogue catalogue = body.getCatalogue();
            if (catalogue != null) {
                List<Movie> items = catalogue.getItems();
                if (items != null) {
                    return items;
                }
            }
        }
        return CollectionsKt.emptyList();
    }
}
