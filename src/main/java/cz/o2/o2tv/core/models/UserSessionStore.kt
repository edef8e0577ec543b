/*
 * Keeps the signed-in user's session and settings in two SharedPreferences files and tells
 * registered listeners when that state changes. Every property getter reads the stored value
 * again, and every setter writes it back at once. Objects stored as JSON, such as the subscribed
 * configuration and the channel lists, are therefore decoded into a fresh object on each read.
 * Edits to the configuration read a copy, change it, save it, and then post a callback to the main
 * thread. Two monitors are used: `lock` and the object's own monitor. Where both are held, `lock`
 * is taken first. `initPreferences` must run before any other member is used.
 */
package cz.o2.o2tv.core.models

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import cz.o2.o2tv.config.HashUtils
import cz.o2.o2tv.config.GsonHolder
import cz.o2.o2tv.core.models.nangu.PairedDevice
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.common.exceptions.ConnectionFailedException
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest

@SuppressLint("StaticFieldLeak")
object UserSessionStore {
    /**
     * Login listeners are called on the main thread, through a posted message, after a login is
     * saved or the session is cleared.
     */
    interface LoginStateListener {
        fun onLoginStateChanged(isLoggedIn: Boolean)
    }

    /**
     * The first two callbacks fire only when `notifyPortfolioChanged` or
     * `notifyPortfolioRefreshed` is called from outside. The third fires from the
     * `lastPlayedChannel` setter, on whatever thread calls that setter.
     */
    interface UserPortfolioListener {
        fun onPortfolioChanged()
        fun onPortfolioRefreshed()
        fun onLastPlayedChannelChanged()
    }

    /**
     * The listener gets null after `clearSession`, because the stored configuration is gone by the
     * time the posted notification reads it.
     */
    interface SubscriptionConfigurationListener {
        fun onSubscriptionConfigurationChanged(subscribedConfiguration: SubscribedConfiguration?)
    }

    /**
     * Holds tokens, user flags and cached configuration. `clearSession` wipes all of it.
     */
    private lateinit var prefs: SharedPreferences
    /**
     * Holds app-rating values and the remote-config timestamp. `clearSession` does not touch this
     * file, so these values outlive a logout.
     */
    private lateinit var appRatingPrefs: SharedPreferences

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards the login and subscription listener sets and the read-change-save steps on the
     * subscribed configuration. The portfolio listener set uses the object monitor instead.
     */
    private val lock = Object()
    private val loginStateListeners = HashSet<LoginStateListener>()
    private val userPortfolioListeners = HashSet<UserPortfolioListener>()
    private val subscriptionConfigurationListeners = HashSet<SubscriptionConfigurationListener>()

    /**
     * The application context is used so this long-lived object holds no Activity. Using any
     * property before this call throws, because both preference fields are lateinit.
     */
    fun initPreferences(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("USER_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        appRatingPrefs = context.applicationContext.getSharedPreferences("APPRATING_SHARED_PREFERENCES", Context.MODE_PRIVATE)
    }

    /**
     * If `refreshToken` is omitted, any stored refresh token is overwritten with null.
     */
    fun saveLogin(
        accessToken: String,
        refreshToken: String? = null,
    ) {
        synchronized(lock) {
            this.accessToken = accessToken
            this.refreshToken = refreshToken

            // The notification is posted, not run here, so listeners run on the main thread. They
            // read `isLoggedIn()` when the message runs, not when it was posted.
            mainHandler.post { notifyLoginStateListeners() }
        }
    }

    fun clearSession() {
        synchronized(lock) {
            // Removes every key in the user file, including tokens and the subscribed
            // configuration. After this, `isLoggedIn()` returns false.
            prefs.edit().clear().apply()

            mainHandler.post {
                notifyLoginStateListeners()
                notifySubscriptionConfigurationChanged()
            }
        }
    }

    private fun notifyLoginStateListeners() {
        val isLoggedIn = isLoggedIn()

        for (listener in loginStateListeners) {
            listener.onLoginStateChanged(isLoggedIn)
        }
    }

    /**
     * Reads the configuration once and passes that single decoded object to every listener. This
     * runs on the caller's thread, so calls from `saveSubscribedConfiguration` are not moved to
     * the main thread.
     */
    private fun notifySubscriptionConfigurationChanged() {
        val config = subscribedConfiguration

        for (listener in subscriptionConfigurationListeners) {
            listener.onSubscriptionConfigurationChanged(config)
        }
    }

    fun notifyPortfolioChanged() {
        // The set is copied while the monitor is held, so a listener can add or remove listeners
        // during dispatch without breaking the loop.
        for (listener in synchronized(this) { userPortfolioListeners.toList() }) {
            listener.onPortfolioChanged()
        }
    }

    fun notifyPortfolioRefreshed() {
        for (listener in synchronized(this) { userPortfolioListeners.toList() }) {
            listener.onPortfolioRefreshed()
        }
    }

    /**
     * Runs the two requests one after the other on the calling thread. If the first throws, the
     * second is never sent.
     */
    @WorkerThread
    @Throws(ConnectionFailedException::class, ApiException::class)
    fun refreshConfigurations() {
        GetSubscribedConfigurationRequest().execute()
        GetOttChannelsRequest().execute()
    }

    fun removeLoginStateListener(onLoginStateChangedListener: LoginStateListener) {
        synchronized(lock) {
            loginStateListeners.remove(onLoginStateChangedListener)
        }
    }

    fun removeUserPortfolioListener(onUserPortfolioChangedListener: UserPortfolioListener) {
        synchronized(this) {
            userPortfolioListeners.remove(onUserPortfolioChangedListener)
        }
    }

    fun removePairedDevice(
        deviceId: String,
        callback: (config: SubscribedConfiguration) -> Unit,
    ) {
        synchronized(lock) {
            val config =
                subscribedConfiguration?.apply {
                    // `apply` changes the decoded copy, not the stored JSON. The change lasts only
                    // because the copy is saved below. If no device has the ID, `remove(null)`
                    // leaves the list as it was.
                    val device = pairedDevices?.find { device -> device.deviceId == deviceId }
                    pairedDevices?.remove(device)
                }
            // When no configuration is stored, this saves null and the callback below is skipped.
            saveSubscribedConfiguration(config)
            mainHandler.post {
                // The callback gets a configuration decoded again on the main thread, not the
                // `config` object changed above.
                subscribedConfiguration?.let { callback(it) }
            }
        }
    }

    fun renamePairedDevice(
        deviceId: String,
        newDeviceName: String,
        callback: (subscribedConfiguration: SubscribedConfiguration) -> Unit,
    ) {
        synchronized(lock) {
            val subscribedConfig =
                subscribedConfiguration?.apply {
                    val device = pairedDevices?.find { it.deviceId == deviceId }
                    // An unknown ID changes nothing, but the configuration is still saved and
                    // listeners are still notified.
                    device?.deviceName = newDeviceName
                }
            saveSubscribedConfiguration(subscribedConfig)
            mainHandler.post {
                subscribedConfiguration?.let { callback(it) }
            }
        }
    }

    @Synchronized
    fun setAllowRecording(allowRecording: Boolean) {
        prefs.edit {
            putBoolean("ALLOW_RECORDING", allowRecording)
        }
    }

    fun addLoginStateListener(onLoginStateChangedListener: LoginStateListener) {
        synchronized(lock) {
            loginStateListeners.add(onLoginStateChangedListener)
        }
    }

    fun addSubscriptionConfigurationListener(onSubscriptionConfigurationChangedListener: SubscriptionConfigurationListener) {
        synchronized(lock) {
            subscriptionConfigurationListeners.add(onSubscriptionConfigurationChangedListener)
        }
    }

    fun addUserPortfolioListener(onUserPortfolioChangedListener: UserPortfolioListener) {
        synchronized(this) {
            userPortfolioListeners.add(onUserPortfolioChangedListener)
        }
    }

    fun isLiveChannel(channelId: String?) = channelId != null && liveChannels?.contains(channelId) == true

    fun isPvrPlaying(defaultChannel: String?) = defaultChannel != null && pvrPlayingChannels?.contains(defaultChannel) == true

    fun isPvrRecording(defaultChannel: String?) = defaultChannel != null && pvrRecordingChannels?.contains(defaultChannel) == true

    fun setParentalPin(
        newPin: String,
        callback: (subscribedConfiguration: SubscribedConfiguration) -> Unit,
    ) {
        synchronized(lock) {
            val subscribedConfig =
                subscribedConfiguration?.apply {
                    // Only an MD5 hex digest and the length are kept, not the PIN itself. For
                    // example, PIN "1234" stores its digest and a length of 4.
                    parentalPinHash = HashUtils.INSTANCE.md5Hex(newPin)
                    parentalPinLength = newPin.length
                }

            saveSubscribedConfiguration(subscribedConfig)
            mainHandler.post {
                subscribedConfiguration?.let { callback(it) }
            }
        }
    }

    fun setPurchasePin(
        newPin: String,
        callback: (subscribedConfiguration: SubscribedConfiguration) -> Unit,
    ) {
        synchronized(lock) {
            val subscribedConfig =
                subscribedConfiguration?.apply {
                    // Unlike the parental PIN, no form of the PIN is stored, only the flag and the
                    // length.
                    isPurchasePinSet = true
                    purchasePinLength = newPin.length
                }

            saveSubscribedConfiguration(subscribedConfig)
            mainHandler.post {
                subscribedConfiguration?.let { callback(it) }
            }
        }
    }

    /**
     * For example, a call at time T sets the expiry to T + 900000 ms. `isRemoteConfigExpired` then
     * stays false until that moment has passed.
     */
    fun refreshRemoteConfigTimestamp() {
        // 15 minutes from now
        nextRemoteConfigTimestamp = System.currentTimeMillis() + 900000L
    }

    /**
     * Serializing null with Gson writes the text "null", and the getter decodes that back to null.
     * Listeners are notified on the caller's thread while the object monitor is held.
     */
    @Synchronized
    fun saveSubscribedConfiguration(subscribedConfiguration: SubscribedConfiguration?) {
        prefs.edit {
            putString("SUBSCRIBED_CONFIGURATION", GsonHolder.gson.toJson(subscribedConfiguration, SubscribedConfiguration::class.java))
        }

        notifySubscriptionConfigurationChanged()
    }

    /**
     * Decodes a new object on every read. Changing the result does not change what is stored until
     * it is saved again.
     */
    val subscribedConfiguration
        @Synchronized
        get() = prefs.getString("SUBSCRIBED_CONFIGURATION", null)?.let { GsonHolder.gson.fromJson(it, SubscribedConfiguration::class.java) }

    /**
     * Together with `accessToken`, this decides `isLoggedIn`. Setting it to null removes the value
     * from the login check.
     */
    @get:Synchronized
    @set:Synchronized
    var refreshToken: String?
        get() = prefs.getString("REFRESH_TOKEN", null)
        set(value) =
            prefs.edit {
                putString("REFRESH_TOKEN", value)
            }

    @get:Synchronized
    @set:Synchronized
    var sdata: String?
        get() = prefs.getString("SDATA", null)
        set(value) =
            prefs.edit {
                putString("SDATA", value)
            }

    @get:Synchronized
    @set:Synchronized
    var accessToken: String?
        get() = prefs.getString("ACCESS_TOKEN", null)
        set(value) =
            prefs.edit {
                putString("ACCESS_TOKEN", value)
            }

    /**
     * True only for the two adult audiences. A missing configuration or missing audience counts as
     * not restricted.
     */
    @Synchronized
    fun isAdultContentRestricted(): Boolean {
            val audience = subscribedConfiguration?.parentalListingAudience
            return audience != null && (audience == Audience.INDECENT || audience == Audience.OVER_18)
    }

    val isAnonymousUser
        @Synchronized
        get() = prefs.getBoolean("ANONYMOUS_USER", false)

    @get:Synchronized
    @set:Synchronized
    var isListRecordingsViewSelected
        get() = prefs.getBoolean("LIST_RECORDINGS_VIEW_SELECTED_KEY", false)
        set(value) =
            prefs.edit {
                putBoolean("LIST_RECORDINGS_VIEW_SELECTED_KEY", value)
            }

    /**
     * One token is enough. For example, refresh null and access "x" gives true.
     */
    @Synchronized
    fun isLoggedIn() = refreshToken != null || accessToken != null

    @get:Synchronized
    @set:Synchronized
    var isO2Identifier
        get() = prefs.getBoolean("IS_O2_IDENTIFIER", false)
        set(value) =
            prefs.edit {
                putBoolean("IS_O2_IDENTIFIER", value)
            }

    /**
     * An anonymous session with a token counts as logged in but not fully logged in.
     */
    @Synchronized
    fun isFullyLoggedIn() = isLoggedIn() && !isAnonymousUser

    @get:Synchronized
    @set:Synchronized
    var appRatingDelayReset
        get() = appRatingPrefs.getString("APPRATING_DELAY_RESET", null)
        set(value) =
            appRatingPrefs.edit {
                putString("APPRATING_DELAY_RESET", value)
            }

    /**
     * Defaults to 0, so before the first refresh `isRemoteConfigExpired` is always true.
     */
    private var nextRemoteConfigTimestamp
        @Synchronized
        get() = appRatingPrefs.getLong("NEXT_FIREBASE_REMOTE_CONFIG_TIMESTAMP", 0)
        @Synchronized
        set(value) =
            appRatingPrefs.edit {
                putLong("NEXT_FIREBASE_REMOTE_CONFIG_TIMESTAMP", value)
            }

    val isRemoteConfigExpired
        @Synchronized
        get() = System.currentTimeMillis() > nextRemoteConfigTimestamp

    @get:Synchronized
    @set:Synchronized
    var creditCardsNumber
        get() = prefs.getInt("CREDIT_CARDS_NUMBER_KEY", 0)
        set(value) =
            prefs.edit {
                putInt("CREDIT_CARDS_NUMBER_KEY", value)
            }

    /**
     * The default is the string "false", not null. Callers compare strings.
     */
    @get:Synchronized
    @set:Synchronized
    var currentMajorRated: String?
        get() = appRatingPrefs.getString("CURRENT_MAJOR_RATED", "false")
        set(value) =
            appRatingPrefs.edit {
                putString("CURRENT_MAJOR_RATED", value)
            }

    @get:Synchronized
    @set:Synchronized
    var encodedChannels: String?
        get() = prefs.getString("ENCODED_CHANNELS", null)
        set(value) =
            prefs.edit {
                putString("ENCODED_CHANNELS", value)
            }

    @get:Synchronized
    @set:Synchronized
    var feedback: String?
        get() = appRatingPrefs.getString("FEEDBACK", null)
        set(value) =
            appRatingPrefs.edit {
                putString("FEEDBACK", value)
            }

    @get:Synchronized
    @set:Synchronized
    var lastLaunchedAppVersion: String?
        get() = appRatingPrefs.getString("LAST_LAUNCHED_APPVERSION", null)
        set(value) =
            appRatingPrefs.edit {
                putString("LAST_LAUNCHED_APPVERSION", value)
            }

    @get:Synchronized
    @set:Synchronized
    var lastPlayedChannel: String?
        get() = prefs.getString("LAST_PLAYED_CHANNEL_KEY", null)
        set(value) {
            prefs.edit {
                putString("LAST_PLAYED_CHANNEL_KEY", value)
            }

            // The loop runs while the setter holds the object monitor, the same monitor that
            // `addUserPortfolioListener` and `removeUserPortfolioListener` use. Listeners are
            // called on the setter's thread.
            for (listener in userPortfolioListeners) {
                listener.onLastPlayedChannelChanged()
            }
        }

    @get:Synchronized
    @set:Synchronized
    var lastRatedVersion: String?
        get() = appRatingPrefs.getString("LAST_RATED_VERSION", null)
        set(value) =
            appRatingPrefs.edit {
                putString("LAST_RATED_VERSION", value)
            }

    @get:Synchronized
    @set:Synchronized
    var lastSelectedUserChannelGroupPosition
        get() = prefs.getInt("LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY", 0)
        set(value) =
            prefs.edit {
                putInt("LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY", value)
            }

    /**
     * Stored as a JSON string array. For example, ["a","b"] decodes to a list that
     * `isLiveChannel("a")` matches. Setting null stores "null", which reads back as null, so every
     * lookup returns false.
     */
    @get:Synchronized
    @set:Synchronized
    var liveChannels
        get() = prefs.getString("LIVE_CHANNELS", null)?.let { GsonHolder.gson.fromJson<List<String>?>(it, object : TypeToken<ArrayList<String>?>() {}.type) }
        set(value) =
            prefs.edit {
                putString("LIVE_CHANNELS", GsonHolder.gson.toJson(value, object : TypeToken<ArrayList<String>?>() {}.type))
            }

    @get:Synchronized
    @set:Synchronized
    var pvrPlayingChannels
        get() = prefs.getString("PVR_PLAYING_CHANNELS", null)?.let { GsonHolder.gson.fromJson<List<String>?>(it, object : TypeToken<ArrayList<String>?>() {}.type) }
        set(value) =
            prefs.edit {
                putString("PVR_PLAYING_CHANNELS", GsonHolder.gson.toJson(value, object : TypeToken<ArrayList<String>?>() {}.type))
            }

    @get:Synchronized
    @set:Synchronized
    var pvrRecordingChannels
        get() = prefs.getString("PVR_RECORDING_CHANNELS", null)?.let { GsonHolder.gson.fromJson<List<String>?>(it, object : TypeToken<ArrayList<String>?>() {}.type) }
        set(value) =
            prefs.edit {
                putString("PVR_RECORDING_CHANNELS", GsonHolder.gson.toJson(value, object : TypeToken<ArrayList<String>?>() {}.type))
            }
}
