/*
 * EPG validity answer, listing each day's per-channel update times.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.ChannelDayUpdated

@Keep
data class GetEpgValidFromResponse(val channelDays: List<ChannelDayUpdated>? = null)
