/*
 * Typed list response holding the related movies; the list defaults to null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

@Keep
class RelatedMoviesResponse(result: List<Movie>? = null) : ListResponse<Movie>(result)
