package cz.o2.o2tv.core.models.etn

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program

/**
 * A channel with its programmes of the requested range.
 */
@Keep
data class EpgItem(val channel: Channel? = null, val programs: List<Program>? = null)
