/*
 * Builds the signed mediator call that starts a payment, either for a content item or, when no
 * positive content id is given, through the payment method's recovery URL. The method's required
 * input parameters are copied into the request properties. On every response, the purchased-movies
 * first-page flag is set before the normal response handling runs.
 */
package cz.o2.o2tv.core.rest.mediator.requests

import android.text.TextUtils
import cz.o2.o2tv.config.HashUtils
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.mediator.PaymentMethod
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest
import retrofit2.Call
import retrofit2.Response
class GetPaymentRequest(private val contentId: Int,
                        private var paymentMethod: PaymentMethod,
                        private var inputParams: Map<PaymentMethod.InputParam.InputParamKey, String?>?)
    : MediatorApiRequest<PaymentResponse>() {

    override fun buildRequest(): Call<PaymentResponse> {
        // A content id of 0 or less gives "", which selects recoveryUrl and leaves contentType
        // empty. An id of 42 gives "42", the method's url and contentType "VOD".
        val contentIdString = if (contentId > 0) contentId.toString() else ""
        val paymentUrl = if (TextUtils.isEmpty(contentIdString)) paymentMethod.recoveryUrl.orEmpty() else paymentMethod.url.orEmpty()
        // Every occurrence of "http:" in the URL is rewritten to "https:".
        val fixedPaymentUrl = paymentUrl.replace("http:", "https:")

        val subscription = if (UserSessionStore.isFullyLoggedIn()) {
            UserSessionStore.subscribedConfiguration?.subscription
        } else {
            null
        }

        val contentType = if (!TextUtils.isEmpty(contentIdString)) "VOD" else ""
        val serviceCode = paymentMethod.serviceCode?.value ?: ""
        val timestamp = System.currentTimeMillis()
        val timestampHex = timestamp.toString(16).lowercase()
        val ottPaymentSharedSecret = ApiClient.configuration.ottPaymentSharedSecret
        val properties = HashMap<String, String?>()
        if (!TextUtils.isEmpty(contentIdString)) {
            properties["contentId"] = contentIdString
            properties["contentType"] = contentType
        }
        // This check runs only when an inputParams map was given. Each required param must map to
        // a non-null value, or buildRequest throws IllegalArgumentException naming the param.
        if (this.inputParams != null) {
            paymentMethod.requiredInputParams?.forEach { param: PaymentMethod.InputParam ->
                this@GetPaymentRequest.inputParams?.get(param.key)?.let { value ->
                    param.key?.let { key -> properties[key.value] = value }
                } ?: throw IllegalArgumentException("Missing required param: ${param.key} - ${param.description}")
            }
        }

        // The signature covers the secret, "ces", service code, content id, content type,
        // subscription and hex timestamp, but none of the extra properties.
        val signature = HashUtils.INSTANCE.md5Hex("${ottPaymentSharedSecret}ces$serviceCode$contentIdString$contentType$subscription$timestampHex")

        return ApiClient.mediatorApi.getPayment(fixedPaymentUrl,
                "ces",
                timestamp,
                serviceCode,
                signature,
                subscription,
                properties)
    }

    @Throws(ApiException::class)
    override fun onResponse(response: Response<PaymentResponse>) {
        // The flag is set before super.onResponse, so it is already set even if that call throws
        // ApiException.
        GetPurchasedMoviesRequest.firstPageFlagState().set(true)
        super.onResponse(response)
    }
}
