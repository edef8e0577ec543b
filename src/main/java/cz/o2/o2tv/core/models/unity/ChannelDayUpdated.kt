package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

/**
 * The day (start, ms) of the EPG and when each channel's programmes of that day last changed.
 */
@Keep
data class ChannelDayUpdated(val date: Long = 0, val channelUpdates: List<ChannelUpdate>? = null) {
    @Keep
    data class ChannelUpdate(val channelKey: String = "", val updated: Long = 0)
}
