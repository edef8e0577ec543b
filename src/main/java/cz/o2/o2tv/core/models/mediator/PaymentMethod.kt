/*
 * Describes one payment option as a Parcelable. Every property defaults to null or false, so a
 * partly filled object still constructs and parcels. The nested InputParam lists the inputs the
 * method needs.
 */
package cz.o2.o2tv.core.models.mediator

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * A way to pay for a movie, as the mediator's payment selection offers it.
 */
@Keep
@Parcelize
data class PaymentMethod(
    val name: String? = null,
    val description: String? = null,
    val url: String? = null,
    val recoveryUrl: String? = null,
    val serviceCode: ServiceCode? = null,
    val methodType: MethodType? = null,
    val purchasePinVerificationRequired: Boolean = false,
    val requiredInputParams: List<InputParam>? = null
) : Parcelable {
    enum class ServiceCode(val value: String) { SMS("SMS"), DART("DART"), BRAINTREE("BRAINTREE") }

    enum class MethodType { INVOICE, SMS, MARKETING_CODE }

    @Keep
    @Parcelize
    data class InputParam(val key: InputParamKey? = null, val description: String? = null, val type: ParamType? = null) : Parcelable {
        /**
         * value is the camel-case key, so PURCHASE_PIN carries "purchasePin", unlike the constant
         * name.
         */
        enum class InputParamKey(val value: String) { PURCHASE_PIN("purchasePin"), PHONE_NUMBER("phoneNumber") }
    }

    enum class ParamType { TELEPHONE_NUMBER }
}
