/*
 * Holds app configuration as nested data classes. The API, update and feature sections are
 * required, while the upsell, URL, web-domain and restricted-device sections default to null.
 * Nested fields are vars, so they can be changed after creation.
 */
package cz.o2.o2tv.core.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Config(
    val apiConfig: ApiConfig,
    val updateConfig: UpdateConfig,
    val featureConfig: FeatureConfig,
    val upsellConfig: UpsellConfig? = null,
    val urlConfig: UrlConfig? = null,
    val webDomainWhitelist: Set<String>? = null,
    val playerSdRestrictedDevices: Set<String>? = null
) {
    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor, and each
     * endpoint not set keeps its default.
     */
    @Keep
    data class ApiConfig(
        var unityBaseUri: String = "https://mapi.streamco.example/",
        var nanguBaseUri: String = "https://app.streamco.example/",
        var ottMediatorBaseUri: String = "https://ottmediator.streamco.example:4443/",
        var oauthBaseUri: String = "https://oauth.streamco.example/",
        var imagesBaseUri: String = "https://www.streamco.example",
        var translationsUri: String? = null
    )

    @Keep
    data class UpdateConfig(
        var android: AndroidUpdateConfig
    ) {
        @Keep
        data class AndroidUpdateConfig(
            var minSupportedVersion: Int,
            var lastVersion: Int,
            var softUpdateMessage: UpdateMessage?,
            var forceUpdateMessage: UpdateMessage?
        ) {
            @Keep
            data class UpdateMessage(
                var title: String?,
                var body: String?
            )
        }
    }

    @Keep
    data class FeatureConfig(
        var remoteControllerEnabled: Boolean = false,
        var chromeCastEnabled: Boolean = true,
        var socAuthEnabled: Boolean = false
    )

    /**
     * Gson reads the JSON key limiterO2TVIDUrl into limiterO2TvIdUrl.
     */
    @Keep
    data class UpsellConfig(
        var upsellUrl: String?,
        var limiterMojeO2Url: String?,
        @SerializedName("limiterO2TVIDUrl")
        var limiterO2TvIdUrl: String?
    )

    /**
     * passwordRecovery is filled from the JSON key loginForgotPassword, not from its own name.
     */
    @Keep
    data class UrlConfig(
        var userProfileAboutHelp: String?,
        var userProfileAboutTermsOfUse: String?,
        var userProfileAboutPrivacyPolicy: String?,
        var userProfileAboutContact: String?,
        var userProfileAboutFooter: String?,
        var userProfileMyAccountInfoCancelService: String?,
        var userProfileMyAccountInfoMyServices: String?,
        @SerializedName("loginForgotPassword")
        var passwordRecovery: String?
    )
}
