package cz.o2.o2tv.core.models.etn

import androidx.annotation.Keep
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program

/**
 * A channel with its programmes in the guide's time range.
 */
@Keep
data class ChannelWithPrograms(val channel: Channel?, var programs: List<Program>? = null)
