/*
 * Fetches the movies related to one movie id. The base class then looks up each movie returned by
 * extractMovies in the purchased-movies table.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.RelatedMoviesResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;
import retrofit2.Call;
import retrofit2.Response;

public final class GetRelatedMoviesRequest extends MoviesApiRequest<RelatedMoviesResponse> {
    private final int movieId;

    public GetRelatedMoviesRequest(PurchasedMovieDao purchasedMovieDao, int movieId) {
        // The DAO goes to the base class, which uses it to mark purchased movies after the
        // response arrives.
        super(purchasedMovieDao);
        this.movieId = movieId;
    }

    @Override
    public Call<RelatedMoviesResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getRelatedMovies(movieId);
    }

    @Override
    public List<Movie> extractMovies(Response<RelatedMoviesResponse> response) {
        RelatedMoviesResponse body = response.body();
        // A missing body or result gives an empty list, so the purchase lookup has nothing to
        // mark.
        return body != null && body.getResult() != null ? body.getResult() : CollectionsKt.<Movie>emptyList();
    }
}
