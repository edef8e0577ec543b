/*
 * Best-rated movies answer, read from a bestRated list that may be null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

@Keep
data class GetBestRatedMoviesResponse(val bestRated: List<Movie>? = null)
