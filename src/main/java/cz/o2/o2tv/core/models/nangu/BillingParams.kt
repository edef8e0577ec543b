/*
 * An optional tariff and offer list; GetContentHistoryRequest reads the tariff from here.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

@Keep
data class BillingParams(
        val tariff: String? = null,
        val offers: List<String>? = null
)
