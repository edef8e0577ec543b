package cz.o2.o2tv.core.rest.nangu.responses

import androidx.annotation.Keep

/**
 * The stream addresses the streaming server hands out for one request.
 */
@Keep
data class StreamUriResponse(val uris: List<String>? = null)
