/*
 * Holds one page of the adult catalogue with its total count and offset; the catalogue and its
 * items may be null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

@Keep
internal class GetAdultMoviesResponse {
    var adultCatalogue: AdultCatalogue? = null

    @Keep
    data class AdultCatalogue(
        val totalCount: Int,
        val offset: Int,
        val items: List<Movie>? = null
    )
}
