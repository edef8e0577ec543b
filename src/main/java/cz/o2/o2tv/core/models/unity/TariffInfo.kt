/*
 * Tariff name with its channel list, exempt from shrinking through @Keep.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class TariffInfo(
    val name: String,
    val channels: List<String>
)
