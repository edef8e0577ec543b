/*
 * Carries the device list and the session limit, both null when absent.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Device

@Keep
internal data class GetDevicesResponse(
    val result: List<Device>? = null,
    val sessionLimit: Int? = null
) {
}
