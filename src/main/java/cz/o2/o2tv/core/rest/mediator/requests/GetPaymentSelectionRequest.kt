/*
 * Requests the payment options for a content item. It signs the language "ces", the currency
 * "CZK", the subscription, the content id and a hex timestamp with the shared secret.
 */
package cz.o2.o2tv.core.rest.mediator.requests

import cz.o2.o2tv.config.HashUtils
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.mediator.responses.GetPaymentSelectionResponse
import retrofit2.Call
class GetPaymentSelectionRequest(private val contentId: Int) : MediatorApiRequest<GetPaymentSelectionResponse>() {

    override fun buildRequest(): Call<GetPaymentSelectionResponse> {

        // An id of 0 or less becomes null. It is passed as a null parameter and adds an empty
        // string to the signature.
        val contentIdString = if (contentId > 0) contentId.toString() else null
        val subscription = if (UserSessionStore.isFullyLoggedIn()) {
            UserSessionStore.subscribedConfiguration?.subscription
        } else {
            null
        }

        val timestamp = System.currentTimeMillis()
        val timestampHex = java.lang.Long.toHexString(timestamp).lowercase()
        val sharedSecret = ApiClient.configuration.ottPaymentSharedSecret
        val signature = HashUtils.INSTANCE.md5Hex("${sharedSecret}ces" + "CZK$subscription${contentIdString.orEmpty()}$timestampHex")

        return ApiClient.mediatorApi.getPaymentSelection("ces",
                "CZK",
                timestamp,
                signature,
                contentIdString,
                subscription)
    }
}
