/*
 * Loads one page of adult movies from a given data source and gives MoviesApiRequest the movie
 * list it works on. createCall requests the page through UnityApiDefaults, and extractMovies takes
 * the items out of the adult catalogue in the response body. The PurchasedMovieDao is only passed
 * on to MoviesApiRequest.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.api.UnityApi;
import cz.o2.o2tv.core.rest.unity.responses.GetAdultMoviesResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import retrofit2.Call;
import retrofit2.Response;

public final class GetAdultMoviesRequest extends MoviesApiRequest<GetAdultMoviesResponse> {
    private final String dataSource;
    private final int page;
    private final int pageSize;

    public GetAdultMoviesRequest(PurchasedMovieDao purchasedMovieDao, String dataSource, int page, int pageSize) {
        super(purchasedMovieDao);
        this.dataSource = dataSource;
        this.page = page;
        this.pageSize = pageSize;
    }

    // Default-arguments constructor: bits 4 and 8 of the mask reset page and pageSize to 0.
    public GetAdultMoviesRequest(PurchasedMovieDao purchasedMovieDao, String dataSource, int page, int pageSize, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 12 (4 + 8) yields page 0 and pageSize 0, while mask 4 resets only page
        // and keeps the given pageSize. No other mask bit is tested here.
        this(purchasedMovieDao, dataSource, (defaultsMask & 4) != 0 ? 0 : page, (defaultsMask & 8) != 0 ? 0 : pageSize);
    }

    @Override
    public Call<GetAdultMoviesResponse> createCall() {
        // The null argument together with mask 8 leaves that parameter to its default in
        // UnityApiDefaults, so only the data source, page and page size are chosen here.
        return UnityApi.UnityApiDefaults.getAdultMovies(ApiClient.INSTANCE.getUnityApi(), this.dataSource, this.page, this.pageSize, null, 8, null);
    }

    @Override
    public List<Movie> extractMovies(Response<GetAdultMoviesResponse> response) {
        // A missing body, catalogue or item list all fall back to CollectionsKt.emptyList(), so the caller
        // cannot tell them apart.
        GetAdultMoviesResponse body = response.body();
        if (body != null) {
            GetAdultMoviesResponse.AdultCatalogue adultCatalogue = body.getAdultCatalogue();
            if (adultCatalogue != null) {
                List<Movie> items = adultCatalogue.getItems();
                if (items != null) {
                    return items;
                }
            }
        }
        return CollectionsKt.emptyList();
    }
}
