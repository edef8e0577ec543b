/*
 * Holds the grouped results of a TV search; missing means null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.SearchGroupedSearch

@Keep
data class SearchTvListsResponse(val groupedSearch: SearchGroupedSearch? = null)
