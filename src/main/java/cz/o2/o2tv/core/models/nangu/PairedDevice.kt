/*
 * A paired device with a fixed id and a name that callers can reassign.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

@Keep
data class PairedDevice(
        val deviceId: String = "",
        var deviceName: String? = null
)
