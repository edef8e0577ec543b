/*
 * Channels answer, where each result item pairs a channel with its live programme.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.ChannelWithLive

@Keep
class ChannelsResponse(result: List<ChannelWithLive>? = null) : ListResponse<ChannelWithLive>(result)
