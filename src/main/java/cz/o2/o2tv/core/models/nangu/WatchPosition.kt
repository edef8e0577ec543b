package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

/**
 * The visited-content answer for one item: its watch position in seconds.
 */
@Keep
data class WatchPosition(val contentId: String? = null, val watchPosition: Double? = null)
