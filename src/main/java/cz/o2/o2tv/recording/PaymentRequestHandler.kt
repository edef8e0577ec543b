/*
 * Runs a purchase of one product with one payment method, and first verifies the purchase PIN if
 * that method requires it. submitPayment picks the path. The PIN path calls requestPayment only
 * after the PIN is verified, so callers see loading twice. Results reach paymentResult as loading
 * and then success. A failure from either request goes to errorEvent instead, and paymentResult
 * then stays at loading.
 */
package cz.o2.o2tv.recording

import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.core.models.mediator.PaymentMethod
import cz.o2.o2tv.core.models.mediator.PaymentMethod.InputParam.InputParamKey
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.mediator.requests.GetPaymentRequest
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse
import cz.o2.o2tv.core.rest.nangu.requests.VerifyPurchasePinRequest
import cz.o2.o2tv.core.rest.request.RequestCallback

class PaymentRequestHandler(private val productId: Int, private val mPaymentMethod: PaymentMethod) {

    val errorEvent = SingleLiveEvent<ApiException>()

    val paymentResult = SingleLiveEvent<Resource<PaymentResponse>>()

    fun submitPayment(parameters: Map<InputParamKey, String>) {
        if (mPaymentMethod.purchasePinVerificationRequired) {
            verifyPurchasePin(parameters)
        } else {
            requestPayment(parameters)
        }
    }

    private fun requestPayment(parameters: Map<InputParamKey, String>) {
        paymentResult.postValue(Resource.loading())

        val request = GetPaymentRequest(productId, mPaymentMethod, parameters)
        request.executeAsync(object : RequestCallback<PaymentResponse>() {
            override fun onSuccess(response: PaymentResponse?) {
                paymentResult.postValue(Resource.success(response))
            }

            override fun onError(apiException: ApiException) {
                errorEvent.postValue(apiException)
            }
        })
    }

    private fun verifyPurchasePin(parameters: Map<InputParamKey, String>) {
        paymentResult.postValue(Resource.loading())

        val pinKey = InputParamKey.PURCHASE_PIN
        // A missing key or a null value both yield an empty PIN, and that PIN is still sent for
        // verification.
        val purchasePin = if (parameters.containsKey(pinKey)) parameters[pinKey] ?: "" else ""
        val request = VerifyPurchasePinRequest(purchasePin)
        request.executeAsync(object : RequestCallback<Void>() {
            // After the PIN is verified, the same parameters, including the PIN, are used for the
            // payment request.
            override fun onSuccess(response: Void?) = requestPayment(parameters)

            override fun onError(apiException: ApiException) {
                errorEvent.postValue(apiException)
            }
        })
    }
}
