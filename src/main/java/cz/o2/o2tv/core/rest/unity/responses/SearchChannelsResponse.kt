/*
 * Typed list response holding the channels found by search; defaults to null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Channel

@Keep
class SearchChannelsResponse(result: List<Channel>? = null) : ListResponse<Channel>(result)
