/*
 * Movie search results as an optional list of movies.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class SearchItems(val items: List<Movie>? = null)
