/*
 * Holds a device's id, optional name, last login time and address, a settable current-device flag
 * and optional session.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class Device(
    val id: String,
    val name: String? = null,
    val lastLoginTime: Long = 0,
    val lastLoginIpAddress: String? = null,
    var isCurrentDevice: Boolean = false,
    val session: Session? = null
) {

    @Keep
    data class Session(
        val sessionId: String
    )
}
