/*
 * Pairs an optional sdata string with an optional subscription carrying one flag.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class UserProfile(
        val sdata: String? = null,
        val subscription: Subscription? = null
) {
    @Keep
    data class Subscription(
            val isO2Identifier: Boolean
    )
}
