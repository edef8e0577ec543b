/*
 * Payment methods offered to the user, null when the answer has none.
 */
package cz.o2.o2tv.core.rest.mediator.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.mediator.PaymentMethod

@Keep
data class GetPaymentSelectionResponse(val paymentMethods: List<PaymentMethod>? = null)
