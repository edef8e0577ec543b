/*
 * Order result with code (default OrderCode.NONE), message and subcode.
 */
package cz.o2.o2tv.core.models.unity

import androidx.annotation.Keep

@Keep
data class VasOrder(
        var code: OrderCode? = OrderCode.NONE,
        var message: String?,
        var subcode: String?
)
