/*
 * Carries the current version string from the version check, with an optional update status.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.UpdateStatus

@Keep
internal data class GetCurrentVersionResponse(
    val currentVersion: String,
    val updateStatus: UpdateStatus? = null
) {
}
