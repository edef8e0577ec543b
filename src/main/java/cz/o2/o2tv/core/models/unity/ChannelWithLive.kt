package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

/**
 * A channel with the programme it is airing now, as the unity channels list returns it.
 */
@Keep
data class ChannelWithLive(
    var channel: Channel? = null,
    var live: Program? = null
)
