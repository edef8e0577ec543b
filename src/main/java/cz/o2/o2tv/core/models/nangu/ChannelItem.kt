/*
 * A channel key, empty by default, with a parental-control flag that defaults to false.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

@Keep
data class ChannelItem(
        val channelKey: String = "",
        val parentalControl: Boolean = false
)
