/*
 * Loads the detail of one movie by its id and gives MoviesApiRequest a list holding just that
 * movie. createCall asks UnityApiDefaults for the detail, leaving the second argument to its
 * default (mask 2). extractMovies wraps the detail in a one-element list. The PurchasedMovieDao is
 * only forwarded to the superclass.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.api.UnityApi;
import cz.o2.o2tv.core.rest.unity.responses.MovieDetailResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;
import retrofit2.Call;
import retrofit2.Response;

public final class GetMovieDetailRequest extends MoviesApiRequest<MovieDetailResponse> {
    private final int movieId;

    public GetMovieDetailRequest(PurchasedMovieDao purchasedMovieDao, int movieId) {
        super(purchasedMovieDao);
        this.movieId = movieId;
    }

    @Override
    public Call<MovieDetailResponse> createCall() {
        return UnityApi.UnityApiDefaults.getMovieDetail(ApiClient.INSTANCE.getUnityApi(), this.movieId, null, 2, null);
    }

    @Override
    public List<Movie> extractMovies(Response<MovieDetailResponse> response) {
        // Only the detail movie is extracted. Without a body or detail, the result is the
        // CollectionsKt.emptyList() fallback.
        MovieDetailResponse body = response.body();
        if (body != null) {
            Movie detail = body.getDetail();
            if (detail != null) {
                // A detail that is present always yields exactly one element, so callers get
                // either one movie or none.
                List<Movie> movies = CollectionsKt.listOf(detail);
                if (movies != null) {
                    return movies;
                }
            }
        }
        return CollectionsKt.emptyList();
    }
}
