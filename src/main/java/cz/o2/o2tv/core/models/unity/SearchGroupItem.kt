/*
 * A search result group holding an optional list of programmes.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class SearchGroupItem(val programs: List<Program>? = null)
