/*
 * Holds a snapshot of a user's account, entitlement, rating-prompt and token state, assembled
 * field by field through the nested Builder and finished with build(). The Builder starts every
 * value as null or false, so anything left unset stays that way in the result. build() leaves
 * platform, dataVersion and timestamp at their defaults, so each built object is stamped with the
 * current time in milliseconds.
 */
package cz.o2.o2tv.core.models

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class FirebaseUserData(
    val customerId: Int?,
    val customerEmail: String?,
    val username: String?,
    val fcmToken: String?,
    val isLogged: Boolean,
    val isLiveEnabled: Boolean,
    val isPvrPlayingEnabled: Boolean,
    val isPvrRecordingEnabled: Boolean,
    val subscription: String?,
    val billingParamsTariff: String?,
    val billingParamsOffers: String?,
    val isPipModeEnabled: Boolean,
    val lastRatedVersion: String?,
    val currentMajorRated: String?,
    val lastLaunchedAppversion: String?,
    val appratingDelayReset: String?,
    val feedback: String?,
    val platform: String = PLATFORM_ANDROID,
    val dataVersion: Int = DATA_VERSION,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * Private, so platform and dataVersion can differ from these values only when the constructor
     * is called directly with them; the Builder never passes them.
     */
    companion object {
        private const val DATA_VERSION = 2
        private const val PLATFORM_ANDROID = "Android"
    }

    /**
     * Mutable collector: each setter stores one value and returns this same Builder through apply,
     * so calls chain, and a repeated call simply overwrites the earlier value.
     */
    class Builder {
        private var customerId: Int? = null
        private var customerEmail: String? = null
        private var username: String? = null
        private var fcmToken: String? = null
        private var isLogged: Boolean = false
        private var isLiveEnabled: Boolean = false
        private var isPvrPlayingEnabled: Boolean = false
        private var isPvrRecordingEnabled: Boolean = false
        private var subscription: String? = null
        private var billingParamsTariff: String? = null
        private var billingParamsOffers: String? = null
        private var isPipModeEnabled: Boolean = false
        private var lastRatedVersion: String? = null
        private var currentMajorRated: String? = null
        private var lastLaunchedAppversion: String? = null
        private var appratingDelayReset: String? = null
        private var feedback: String? = null

        /**
         * Passes the 17 collected values by position, so their order must match the constructor's
         * first 17 parameters; swapping two String or Boolean arguments would still compile.
         * Calling build() twice gives two objects whose timestamps can differ.
         */
        fun build() = FirebaseUserData(
            customerId,
            customerEmail,
            username,
            fcmToken,
            isLogged,
            isLiveEnabled,
            isPvrPlayingEnabled,
            isPvrRecordingEnabled,
            subscription,
            billingParamsTariff,
            billingParamsOffers,
            isPipModeEnabled,
            lastRatedVersion,
            currentMajorRated,
            lastLaunchedAppversion,
            appratingDelayReset,
            feedback
        )

        fun setBillingParamsOffers(billingParamsOffers: String?) = apply { this.billingParamsOffers = billingParamsOffers }

        fun setBillingParamsTariff(billingParamsTariff: String?) = apply { this.billingParamsTariff = billingParamsTariff }

        fun setCustomerEmail(customerEmail: String?) = apply { this.customerEmail = customerEmail }

        fun setCustomerId(customerId: Int?) = apply { this.customerId = customerId }

        /**
         * The parameter is named token but is stored in fcmToken.
         */
        fun setFcmToken(token: String?) = apply { this.fcmToken = token }

        fun setFeedback(feedback: String?) = apply { this.feedback = feedback }

        fun setAppratingDelayReset(appratingDelayReset: String?) = apply { this.appratingDelayReset = appratingDelayReset }

        fun setCurrentMajorRated(currentMajorRated: String?) = apply { this.currentMajorRated = currentMajorRated }

        /**
         * The Boolean setters drop the is prefix in their names but write the is-prefixed fields.
         */
        fun setLiveEnabled(liveEnabled: Boolean) = apply { isLiveEnabled = liveEnabled }

        fun setLogged(logged: Boolean) = apply { isLogged = logged }

        fun setPipModeEnabled(pipModeEnabled: Boolean) = apply { isPipModeEnabled = pipModeEnabled }

        fun setPvrPlayingEnabled(pvrPlayingEnabled: Boolean) = apply { isPvrPlayingEnabled = pvrPlayingEnabled }

        fun setPvrRecordingEnabled(pvrRecordingEnabled: Boolean) = apply { isPvrRecordingEnabled = pvrRecordingEnabled }

        fun setLastLaunchedAppversion(lastLaunchedAppversion: String?) = apply { this.lastLaunchedAppversion = lastLaunchedAppversion }

        fun setLastRatedVersion(lastRatedVersion: String?) = apply { this.lastRatedVersion = lastRatedVersion }

        fun setSubscription(subscription: String?) = apply { this.subscription = subscription }

        fun setUsername(username: String?) = apply { this.username = username }
    }
}
