/*
 * Holds one page of the movie catalogue with its total count and offset; the catalogue and its
 * items may be null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

@Keep
internal class GetMoviesResponse {
    var catalogue: Catalogue? = null

    @Keep
    data class Catalogue(
        val totalCount: Int,
        val offset: Int,
        val items: List<Movie>? = null
    )
}
