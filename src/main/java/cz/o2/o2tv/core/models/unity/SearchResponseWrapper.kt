/*
 * Bundles the three search answers so callers can check them together.
 */
package cz.o2.o2tv.core.models.unity

import cz.o2.o2tv.core.rest.unity.responses.SearchChannelsResponse
import cz.o2.o2tv.core.rest.unity.responses.SearchMovieListsResponse
import cz.o2.o2tv.core.rest.unity.responses.SearchTvListsResponse

/**
 * The results of one search: channels, movies and TV broadcasts.
 */
data class SearchResponseWrapper(
    val searchChannelListsResponse: SearchChannelsResponse?,
    val searchMovieListsResponse: SearchMovieListsResponse?,
    val searchTvListsResponse: SearchTvListsResponse?
) {
    /**
     * True only when all three parts are empty. A null response, a null inner list and an empty
     * list each count as empty, so a single channel hit makes it false.
     */
    val isResponseEmpty: Boolean
        get() = searchChannelListsResponse?.result.isNullOrEmpty() && searchMovieListsResponse?.search?.items.isNullOrEmpty() &&
                searchTvListsResponse?.groupedSearch?.groups.isNullOrEmpty()
}
