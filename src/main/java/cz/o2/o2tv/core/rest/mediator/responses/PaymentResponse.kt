/*
 * A payment status, which is an error, an SMS wait or success, with an optional error description.
 */
package cz.o2.o2tv.core.rest.mediator.responses

import androidx.annotation.Keep

@Keep
data class PaymentResponse(val status: ResponseStatus? = null, val errorDescription: String? = null) {
    enum class ResponseStatus { ERROR, WAIT_FOR_SMS, SUCCESS }
}
