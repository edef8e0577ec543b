/*
 * Immutable data class holding two Long values; no defaults, so both are required.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

/**
 * Keeps code shrinking from removing or renaming this class.
 */
@Keep
data class GetValidFromResponse(
        val validFrom: Long,
        val hwAccelerationValidFrom: Long
)
