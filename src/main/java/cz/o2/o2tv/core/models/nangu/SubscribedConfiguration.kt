/*
 * Holds one subscription's account and device settings: location, device identity, PIN state,
 * language preferences, channels, billing, address and paired devices. Scalar fields default to
 * empty strings, zero, false or null, but the lists, maps and nested objects have no defaults and
 * must be passed explicitly, even if only as null. The PIN fields, isPurchasePinSet and
 * pairedDevices are var, so callers can update them after construction without copying the object.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep
import cz.o2.o2tv.core.models.Audience

/**
 * Keep stops code shrinking from removing or renaming this class, so its field names stay as
 * written in the built app.
 */
@Keep
data class SubscribedConfiguration(
        val country: String = "",
        val messagingId: String = "",
        val isp: String = "",
        val subscriptionCreateTimestamp: Long = 0,
        val subscription: String = "",
        val deviceName: String = "",
        val deviceId: String = "",
        var purchasePinLength: Int = 0,
        var parentalPinHash: String = "",
        val identities: List<IdentitiesItem>?,
        val subscriptionStbAccountId: Int = 0,
        val securemediaPassword: String? = null,
        var isPurchasePinSet: Boolean = false,
        val allPreferredSubtitleLanguages: List<String>?,
        val email: String? = null,
        var parentalPinLength: Int = 0,
        val securemediaId: String? = null,
        val billingParams: BillingParams?,
        val subscriptionChannels: Map<String, ChannelItem>?,
        val allPreferredAudioLanguages: List<String>?,
        val parentalPlaybackAudience: Audience? = null,
        val address: Address?,
        val allSubscriptionStbAccounts: List<SubscriptionStbAccount>?,
        val publicIpAddress: String = "",
        val bandwidth: Int = 0,
        val preferredSubtitlesLanguage: String = "",
        val locality: String = "",
        var pairedDevices: MutableList<PairedDevice>?,
        val preferredGuiLanguage: String = "",
        val pairedDevicesLimit: Int? = null,
        val identityId: Int = 0,
        val preferredAudioLanguage: String = "",
        val parentalListingAudience: Audience? = null,
        val subscriptionStbAccount: String = "",
        val username: String? = null
)
