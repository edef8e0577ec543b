package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

/**
 * A channel of a channel group with its number in that group.
 */
@Keep
data class UserChannelItem(val channelKey: String, val channelNumber: Int)
