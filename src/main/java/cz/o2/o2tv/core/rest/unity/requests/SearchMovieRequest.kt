/*
 * Builds the Retrofit movie search call for a query and language, filtered by the session's
 * parental listing audience, and takes the found movies from the reply.
 */
package cz.o2.o2tv.core.rest.unity.requests

import cz.o2.o2tv.core.database.dao.PurchasedMovieDao
import cz.o2.o2tv.core.models.Audience
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.unity.responses.SearchMovieListsResponse

import retrofit2.Call
import retrofit2.Response

internal class SearchMovieRequest(
    purchasedMovieDao: PurchasedMovieDao,
    private val query: String,
    private val language: String
) : MoviesApiRequest<SearchMovieListsResponse>(purchasedMovieDao) {
    override fun createCall(): Call<SearchMovieListsResponse> {
        // With no subscribed configuration or no audience set, this falls back to NOT_RATED, sent
        // as its lowercase enum name.
        val parentalListingAudience =
            UserSessionStore.subscribedConfiguration?.parentalListingAudience
                ?: Audience.NOT_RATED
        return ApiClient.unityApi.searchMoviesDepr(
            query,
            language,
            parentalListingAudience.name.toLowerCase()
        )
    }

    /**
     * A missing body, search block or item list gives an empty list, never null.
     */
    override fun extractMovies(response: Response<SearchMovieListsResponse>): List<Movie> =
        response.body()?.search?.items ?: listOf()
}
