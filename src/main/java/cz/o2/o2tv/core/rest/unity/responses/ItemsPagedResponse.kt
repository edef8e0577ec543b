package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

/**
 * One page of items with its offset and the total count.
 */
@Keep
data class ItemsPagedResponse<T>(val items: List<T>? = null, val offset: Int = 0, val totalCount: Int = 0)
