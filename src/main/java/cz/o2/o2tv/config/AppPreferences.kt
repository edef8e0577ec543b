/*
 * Keeps app configuration in one private SharedPreferences file and exposes each setting as a
 * Kotlin property whose getter and setter go straight to that file through the private load and
 * save helpers. The nested objects only group settings by topic. They all share the single
 * mSharedPreferences field of the outer object, which init must fill before any property is
 * touched. Reads are never cached, so every get queries SharedPreferences. Writes use apply, which
 * updates the in-memory map at once and persists in the background. Each getter supplies its own
 * default, which it returns while its key has never been written.
 */
package cz.o2.o2tv.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

object AppPreferences {
    /**
     * Assigned only by init. Touching any property before init throws
     * UninitializedPropertyAccessException because this lateinit field is still unassigned.
     */
    private lateinit var mSharedPreferences: SharedPreferences

    /**
     * Uses the same key as FeatureFlags.isFirstConfigLoaded, so both properties read and write one
     * stored value. It stays false until first set.
     */
    var isFirstConfigLoaded: Boolean
        get() = loadBoolean("key-first-config-loaded", false)
        set(value) = saveBoolean("key-first-config-loaded", value)

    /**
     * Holds the state used to pace version checks. lastCheckTimestamp can be read and written and
     * returns 0 until saved. The interval has no setter here, so it yields its default unless the
     * key already exists in the file.
     */
    object VersionCheck2 {
        private const val PREF_KEY_LAST_CHECK_TIMESTAMP_MS = "key-last-check-timestamp"
        private const val PREF_KEY_VERSION_CHECK_INTERVAL_S = "key-version-check-interval_S"

        /** Time of the last version check. */
        var lastCheckTimestamp: Long
            get() = loadLong(PREF_KEY_LAST_CHECK_TIMESTAMP_MS, 0L)
            set(value) = saveLong(PREF_KEY_LAST_CHECK_TIMESTAMP_MS, value)

        // Defaults to one day in seconds: TimeUnit.DAYS.toSeconds(1) = 86400. The timestamp key
        // constant is named for milliseconds, so comparing the two values needs a unit conversion.
        val versionCheckIntervalS: Long
            get() = loadLong(PREF_KEY_VERSION_CHECK_INTERVAL_S, TimeUnit.DAYS.toSeconds(1))
    }

    object DomainWhitelist {
        private const val PREF_KEY_WEB_DOMAIN_WHITELIST = "key-web-domain-whitelist"

        /**
         * Returns the stored set, or a fresh empty set when nothing was saved. Under the
         * SharedPreferences contract the returned set must not be modified in place, so assign a
         * new set to change the whitelist.
         */
        var webDomainWhitelist: Set<String>
            get() = loadStringSet(PREF_KEY_WEB_DOMAIN_WHITELIST, mutableSetOf())
            set(value) = saveStringSet(PREF_KEY_WEB_DOMAIN_WHITELIST, value)
    }

    /**
     * Every URL getter here falls back to a fixed non-null default, so the !! holds. getString
     * returns that default for a missing key, and saving null removes the key rather than storing
     * null.
     */
    object ProfileUrls {
        private const val PREF_KEY_ABOUT_CONTACT_URL = "key-user-profile-about-contact-url"
        private const val PREF_KEY_ABOUT_FOOTER_URL = "key-user-profile-about-footer-url"
        private const val PREF_KEY_ABOUT_HELP_URL = "key-user-profile-about-help-url"
        private const val PREF_KEY_ABOUT_PRIVACY_POLICY_URL = "key-user-profile-about-privacy-policy-url"
        private const val PREF_KEY_ABOUT_TERMS_OF_USE_URL = "key-user-profile-about-terms-of-use-url"
        private const val PREF_KEY_PASSWORD_RECOVERY_URL = "key-password-recovery-url"
        private const val PREF_KEY_CANCEL_SERVICE_URL = "key-user-profile-my-account-info-cancel-service-url"
        private const val PREF_KEY_MY_SERVICES_URL = "key-user-profile-my-account-info-my-services-url"

        var aboutContactUrl: String
            get() = loadString(PREF_KEY_ABOUT_CONTACT_URL, "http://links.operator.example/tv-a-kontakty")!!
            set(value) = saveString(PREF_KEY_ABOUT_CONTACT_URL, value)

        var aboutFooterUrl: String
            get() = loadString(PREF_KEY_ABOUT_FOOTER_URL, "https://www.developer.example/co-delame/mobilni-vyvoj")!!
            set(value) = saveString(PREF_KEY_ABOUT_FOOTER_URL, value)

        var aboutHelpUrl: String
            get() = loadString(PREF_KEY_ABOUT_HELP_URL, "http://links.operator.example/tv-a-faq")!!
            set(value) = saveString(PREF_KEY_ABOUT_HELP_URL, value)

        var aboutPrivacyPolicyUrl: String
            get() = loadString(PREF_KEY_ABOUT_PRIVACY_POLICY_URL, "http://links.operator.example/zasady-ochrany-osobnich-udaju")!!
            set(value) = saveString(PREF_KEY_ABOUT_PRIVACY_POLICY_URL, value)

        var aboutTermsOfUseUrl: String
            get() = loadString(PREF_KEY_ABOUT_TERMS_OF_USE_URL, "https://www.tvservice.example/videoteka/podpora/jak-zacit/podminky-pouziti/")!!
            set(value) = saveString(PREF_KEY_ABOUT_TERMS_OF_USE_URL, value)

        var passwordRecoveryUrl: String
            get() = loadString(PREF_KEY_PASSWORD_RECOVERY_URL, "https://www.tvservice.example/obnova-hesla/")!!
            set(value) = saveString(PREF_KEY_PASSWORD_RECOVERY_URL, value)

        var cancelServiceUrl: String
            get() = loadString(PREF_KEY_CANCEL_SERVICE_URL, "https://tv.payment.example/v2/cancel")!!
            set(value) = saveString(PREF_KEY_CANCEL_SERVICE_URL, value)

        var myServicesUrl: String
            get() = loadString(PREF_KEY_MY_SERVICES_URL, "https://www.tvservice.example/r/url?navigate=https://www.tvservice.example/nastaveni/moje-sluzby/")!!
            set(value) = saveString(PREF_KEY_MY_SERVICES_URL, value)
    }

    /**
     * Uses the same default-then-!! pattern as ProfileUrls. The Moje key can only be written from
     * this object, through the setter function.
     */
    object UpsellUrls {
        private const val PREF_KEY_LIMITER_MOJE_O2_UPSELL_URL = "key-limiter-moje-o2-upsell--url"
        private const val PREF_KEY_LIMITER_O2_TV_ID_UPSELL_URL = "key-limiter-o2-tv-id-upsell--url"
        private const val PREF_KEY_UPSELL_URL = "key-upsell--url"

        var limiterO2TvIdUpsellUrl: String
            get() = loadString(PREF_KEY_LIMITER_O2_TV_ID_UPSELL_URL, "https://www.operator.example/tv")!!
            set(value) = saveString(PREF_KEY_LIMITER_O2_TV_ID_UPSELL_URL, value)

        fun setLimiterMojeO2UpsellUrl(url: String) = saveString(PREF_KEY_LIMITER_MOJE_O2_UPSELL_URL, url)

        var upsellUrl: String
            get() = loadString(PREF_KEY_UPSELL_URL, "https://www.tvservice.example/mobile-payment")!!
            set(value) = saveString(PREF_KEY_UPSELL_URL, value)
    }

    object FcmToken {
        private const val PREF_KEY_FCM_TOKEN = "key-fcm-token"

        /**
         * Nullable with a null default, so null means no token has been saved. Assigning null
         * removes the key again.
         */
        var fcmToken: String?
            get() = loadString(PREF_KEY_FCM_TOKEN, null)
            set(value) = saveString(PREF_KEY_FCM_TOKEN, value)
    }

    object SdRestriction {
        private const val PREF_KEY_SD_RESTRICTED = "key-sd-restricted"

        /**
         * @return if SD video quality is restricted
         */
        var isSdRestricted: Boolean
            get() = loadBoolean(PREF_KEY_SD_RESTRICTED, false)
            set(value) = saveBoolean(PREF_KEY_SD_RESTRICTED, value)
    }

    object FeatureFlags {
        private const val PREF_KEY_CHROMECAST_ENABLED = "key-chromecast-enabled"
        private const val PREF_KEY_REMOTE_CONTROLLER_ENABLED = "key-remote-controller-enabled"
        private const val PREF_KEY_SOC_AUTH_ENABLED = "key-soc-auth-enabled"

        /**
         * Chromecast defaults to off. isSocAuthEnabled below is the only flag in this object that
         * defaults to true.
         */
        var isChromecastEnabled: Boolean
            get() = loadBoolean(PREF_KEY_CHROMECAST_ENABLED, false)
            set(value) = saveBoolean(PREF_KEY_CHROMECAST_ENABLED, value)

        var isSocAuthEnabled: Boolean
            get() = loadBoolean(PREF_KEY_SOC_AUTH_ENABLED, true)
            set(value) = saveBoolean(PREF_KEY_SOC_AUTH_ENABLED, value)

        fun setRemoteControllerEnabled(enabled: Boolean) = saveBoolean(PREF_KEY_REMOTE_CONTROLLER_ENABLED, enabled)

        /** Set once a remote configuration has been stored. */
        var isFirstConfigLoaded: Boolean
            get() = loadBoolean("key-first-config-loaded", false)
            set(value) = saveBoolean("key-first-config-loaded", value)
    }

    object UrlConfig {
        private const val PREF_KEY_IMAGE_BASE_URI = "key-image-base-uri"
        private const val PREF_KEY_NANGU_BASE_URI = "key-nangu-base-uri"
        private const val PREF_KEY_OAUTH_BASE_URI = "key-oauth-base-uri"
        private const val PREF_KEY_OTT_MEDIATOR_BASE_URI = "key-ott-mediator-base-uri"
        private const val PREF_KEY_PROGRAM_TIPS_BASE_URI = "key-program-tips-base-uri"
        private const val PREF_KEY_TRANSLATIONS_URI = "key-translations-uri"
        private const val PREF_KEY_UNITY_BASE_URI = "key-unity-base-uri"
        private const val PREF_KEY_SETUP_BASE_URI = "key-setup-base-uri"

        /**
         * Read-only with no setter in this object, so it returns the default unless the key is
         * already present in the file. programTipsBaseUri behaves the same way.
         */
        val setupBaseUri: String
            get() = loadString(PREF_KEY_SETUP_BASE_URI, "https://config.example/")!!

        var imageBaseUri: String
            get() = loadString(PREF_KEY_IMAGE_BASE_URI, "https://www.tvservice.example")!!
            set(value) = saveString(PREF_KEY_IMAGE_BASE_URI, value)

        var nanguBaseUri: String
            get() = loadString(PREF_KEY_NANGU_BASE_URI, "https://app.tvservice.example/")!!
            set(value) = saveString(PREF_KEY_NANGU_BASE_URI, value)

        var oauthBaseUri: String
            get() = loadString(PREF_KEY_OAUTH_BASE_URI, "https://oauth.tvservice.example/")!!
            set(value) = saveString(PREF_KEY_OAUTH_BASE_URI, value)

        var ottMediatorBaseUri: String
            get() = loadString(PREF_KEY_OTT_MEDIATOR_BASE_URI, "https://ottmediator.tvservice.example:4443/")!!
            set(value) = saveString(PREF_KEY_OTT_MEDIATOR_BASE_URI, value)

        val programTipsBaseUri: String
            get() = loadString(PREF_KEY_PROGRAM_TIPS_BASE_URI, "https://www.tvservice.example")!!

        /**
         * Unlike the other URIs it has no default, so callers must handle null until a value has
         * been saved.
         */
        var translationsUri: String?
            get() = loadString(PREF_KEY_TRANSLATIONS_URI, null)
            set(value) = saveString(PREF_KEY_TRANSLATIONS_URI, value)

        var unityBaseUri: String
            get() = loadString(PREF_KEY_UNITY_BASE_URI, "https://mapi.tvservice.example/")!!
            set(value) = saveString(PREF_KEY_UNITY_BASE_URI, value)
    }

    /**
     * Must run before any property is used. Calling it again only reassigns the field, because
     * getSharedPreferences returns the same instance for the same name. MODE_PRIVATE keeps the
     * file readable only by this app.
     */
    fun init(context: Application) {
        mSharedPreferences = context.getSharedPreferences("config-shared-preferences", Context.MODE_PRIVATE)
    }

    // region Utils

    private fun loadBoolean(key: String, defaultValue: Boolean) = mSharedPreferences.getBoolean(key, defaultValue)

    private fun loadLong(key: String, defaultValue: Long) = mSharedPreferences.getLong(key, defaultValue)

    private fun loadString(key: String, defaultValue: String?) = mSharedPreferences.getString(key, defaultValue)

    /**
     * Casts the platform's nullable result to a non-null Set. This only holds while a non-null
     * default is passed, as webDomainWhitelist does.
     */
    private fun loadStringSet(key: String, defaultValue: Set<String>?) = mSharedPreferences.getStringSet(key, defaultValue) as Set<String>

    /**
     * Each save opens its own editor and applies it at once, so several settings written in a row
     * become separate asynchronous writes. A read right after a save sees the new value from
     * memory.
     */
    private fun saveBoolean(key: String, value: Boolean) = mSharedPreferences.edit().putBoolean(key, value).apply()

    private fun saveLong(key: String, value: Long) = mSharedPreferences.edit().putLong(key, value).apply()

    /**
     * putString with a null value removes the key, which is how the nullable setters for fcmToken
     * and translationsUri clear their value.
     */
    private fun saveString(key: String, value: String?) = mSharedPreferences.edit().putString(key, value).apply()

    private fun saveStringSet(key: String, value: Set<String>?) = mSharedPreferences.edit().putStringSet(key, value).apply()

    // endregion
}
