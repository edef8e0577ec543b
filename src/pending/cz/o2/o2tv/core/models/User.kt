/*
 * Keeps the signed-in user's tokens, entitlements, channel lists, settings and app-rating state in
 * three SharedPreferences files, and tells registered listeners when login state, subscription
 * configuration or portfolio changes. init must run before any other member, because every
 * accessor reads a lateinit preferences field. Each property reads or writes its preference on
 * every access, so nothing is cached in memory and list and configuration getters return a freshly
 * parsed object each time. login and logout post login-state notifications to the main looper,
 * while the subscribedConfiguration setter notifies on the calling thread; the pin and
 * paired-device edits read, modify and write the configuration back under mLock.
 */
package cz.o2.o2tv.core.models

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import java.util.concurrent.CopyOnWriteArraySet
import com.google.gson.reflect.TypeToken
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetNanguChannelsRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest
import cz.o2.o2tv.core.rest.oauth.requests.RefreshAccessTokenRequest
import p2.f_2
import r3.b
import r3.c_2

/**
 * A single process-wide object; only the application context is kept, through the preferences
 * obtained in init.
 */
@SuppressLint("StaticFieldLeak")
object User {

	/**
	 * These key strings are the names stored on disk, so changing one leaves previously saved
	 * values unreadable under the new key.
	 */
	const val SHARED_PREFERENCES_NAME = "USER_SHARED_PREFERENCES"
	const val APPRATING_SHARED_PREFERENCES_NAME = "APPRATING_SHARED_PREFERENCES"
	private const val ACCESS_TOKEN = "ACCESS_TOKEN"
	private const val REFRESH_TOKEN = "REFRESH_TOKEN"
	private const val LIVE_CHANNELS = "LIVE_CHANNELS"
	private const val PVR_RECORDING_CHANNELS = "PVR_RECORDING_CHANNELS"
	private const val PVR_PLAYING_CHANNELS = "PVR_PLAYING_CHANNELS"
	private const val SUBSCRIBED_CONFIGURATION = "SUBSCRIBED_CONFIGURATION"
	private const val ANONYMOUS_USER = "ANONYMOUS_USER"
	private const val LAST_PLAYED_CHANNEL_KEY = "LAST_PLAYED_CHANNEL_KEY"
	private const val LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY =
		"LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY"
	private const val CREDIT_CARDS_NUMBER_KEY = "CREDIT_CARDS_NUMBER_KEY"
	private const val SDATA = "SDATA"
	/**
	 * LOCKED_CHANNELS and ARE_CHANNELS_LOCKED are public so code using
	 * registerPreferenceChangeListener can match the keys it receives.
	 */
	const val LOCKED_CHANNELS = "LOCKED_CHANNELS"
	private const val ENCODED_CHANNELS = "ENCODED_CHANNELS"
	const val ARE_CHANNELS_LOCKED = "ARE_CHANNELS_LOCKED"
	private const val ADULT_CHANNELS = "ADULT_CHANNELS"
	private const val LIST_RECORDINGS_VIEW_SELECTED_KEY = "LIST_RECORDINGS_VIEW_SELECTED_KEY"
	private const val ALLOW_RECORDING = "ALLOW_RECORDING"
	private const val APPRATING_DELAY_RESET = "APPRATING_DELAY_RESET"
	private const val FEEDBACK = "FEEDBACK"
	private const val LAST_RATED_VERSION = "LAST_RATED_VERSION"
	private const val LAST_LAUNCHED_APPVERSION = "LAST_LAUNCHED_APPVERSION"
	private const val CURRENT_MAJOR_RATED = "CURRENT_MAJOR_RATED"
	/**
	 * The stored key text differs from the constant name; the string, not the name, is what is
	 * persisted.
	 */
	private const val NEXT_FIREBASE_REMOTE_CONFIG_FETCH_TIMESTAMP = "NEXT_FIREBASE_REMOTE_CONFIG_TIMESTAMP"
	private const val IS_O2_IDENTIFIER = "IS_O2_IDENTIFIER"
	private const val MIGRATION_STATUS = "MIGRATION_STATUS"
	private const val MIGRATION_STATUS_NOTIFICATION_INTERACTED_WITH = "MIGRATION_STATUS_NOTIFICATION_INTERACTED_WITH"
	private const val NEXT_MIGRATION_FORCE_CHECK_TS = "NEXT_MIGRATION_FORCE_CHECK_TS"

	/**
	 * True when either token is present, so a stored refresh token alone counts as logged in.
	 */
	val isLogged: Boolean
		@Synchronized get() = refreshToken != null || accessToken != null

	val isRegistered: Boolean
		@Synchronized get() = isLogged && !isAnonymous

	private val mLock = Any()
	private val mMainHandler = Handler(Looper.getMainLooper())
	private val mOnLoginStateChangedListeners: MutableSet<OnLoginStateChangedListener> = HashSet()
	private val mOnUserPortfolioChangedListeners: MutableSet<OnUserPortfolioChangedListener> = HashSet()
	/**
	 * A copy-on-write set, so listeners may be added or removed while a notification loop is
	 * running over it.
	 */
	private val mOnSubscriptionConfigurationChangedListeners: MutableSet<OnSubscriptionConfigurationChangedListener> =
		CopyOnWriteArraySet()
	private lateinit var prefs: SharedPreferences
	private lateinit var appRatingPrefs: SharedPreferences
	private lateinit var epgUpdateInfoPrefs: SharedPreferences

	/**
	 * Each call replaces the three preference handles; using the application context avoids
	 * holding an Activity.
	 */
	fun init(context: Context) {
		prefs = context.applicationContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
		appRatingPrefs = context.applicationContext.getSharedPreferences(APPRATING_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
		epgUpdateInfoPrefs = context.applicationContext.getSharedPreferences("UPDATE_EPG_SHARED_PREFERENCES", Context.MODE_PRIVATE)
	}

	/**
	 * Omitting refreshToken stores null, which removes any refresh token saved by an earlier
	 * login.
	 */
	fun login(accessToken: String, refreshToken: String? = null) {
		synchronized(mLock) {
			User.accessToken = accessToken
			User.refreshToken = refreshToken
			// The notification runs later on the main thread and reads isLogged at that moment,
			// not at the time of the post.
			mMainHandler.post { notifyLoginStateChanged() }
		}
	}

	/**
	 * Clears the user and EPG update files only; the app-rating file survives logout, so rating
	 * and remote-config timing values persist across accounts.
	 */
	fun logout() {
		synchronized(mLock) {
			prefs.edit().clear().apply()
			epgUpdateInfoPrefs.edit().clear().apply()
			// Both notifications run on the main thread after the clear, so listeners see logged
			// as false and a null configuration.
			mMainHandler.post {
				notifyLoginStateChanged()
				notifySubcriptionConfigurationChanged()
			}
		}
	}

	/**
	 * Reads isLogged once so every listener in the loop receives the same value.
	 */
	private fun notifyLoginStateChanged() {
		val logged = isLogged
		for (listener in mOnLoginStateChangedListeners) {
			listener.onLoginStateChanged(logged)
		}
	}

	private fun notifySubcriptionConfigurationChanged() {
		val subscribedConfiguration = subscribedConfiguration
		for (listener in mOnSubscriptionConfigurationChangedListeners) {
			listener.onSubscriptionConfigurationChanged(subscribedConfiguration)
		}
	}

	@WorkerThread
	fun refreshUserData() {
		GetSubscribedConfigurationRequest().perform()

		if (c_2.a()) {
			GetOttChannelsRequest().perform()
		} else {
			GetNanguChannelsRequest().perform()
		}
	}

	/**
	 * Performs the token refresh before reloading user data, so the later requests run after the
	 * refresh request has been performed.
	 */
	@WorkerThread
	fun relogin(refreshToken: String) {
		val refreshAccessTokenRequest = RefreshAccessTokenRequest(refreshToken)
		refreshAccessTokenRequest.perform()
		refreshUserData()
	}

	fun addOnLoginStateChangedListener(onLoginStateChangedListener: OnLoginStateChangedListener) {
		synchronized(mLock) {
			mOnLoginStateChangedListeners.add(onLoginStateChangedListener)
		}
	}

	fun removeOnLoginStateChangedListener(onLoginStateChangedListener: OnLoginStateChangedListener) {
		synchronized(mLock) {
			mOnLoginStateChangedListeners.remove(onLoginStateChangedListener)
		}
	}

	fun addOnUserPortfolioChangedListener(onUserPortfolioChangedListener: OnUserPortfolioChangedListener) {
		synchronized(mLock) {
			mOnUserPortfolioChangedListeners.add(onUserPortfolioChangedListener)
		}
	}

	fun removeOnUserPortfolioChangedListener(onUserPortfolioChangedListener: OnUserPortfolioChangedListener) {
		synchronized(mLock) {
			mOnUserPortfolioChangedListeners.remove(onUserPortfolioChangedListener)
		}
	}

	fun addOnSubscriptionConfigurationChangedListener(onSubscriptionConfigurationChangedListener: OnSubscriptionConfigurationChangedListener) {
		synchronized(mLock) {
			mOnSubscriptionConfigurationChangedListeners.add(onSubscriptionConfigurationChangedListener)
		}
	}

	fun removeOnSubscriptionConfigurationChangedListener(onSubscriptionConfigurationChangedListener: OnSubscriptionConfigurationChangedListener) {
		synchronized(mLock) {
			mOnSubscriptionConfigurationChangedListeners.remove(onSubscriptionConfigurationChangedListener)
		}
	}

	var accessToken: String?
		@Synchronized get() = prefs.getString(ACCESS_TOKEN, null)
		@Synchronized set(accessToken) {
			prefs.edit().putString(ACCESS_TOKEN, accessToken).apply()
		}

	var refreshToken: String?
		@Synchronized get() = prefs.getString(REFRESH_TOKEN, null)
		@Synchronized set(refreshToken) {
			prefs.edit().putString(REFRESH_TOKEN, refreshToken).apply()
		}

	/**
	 * Stored as a JSON array of strings; null is returned when the key has never been written or
	 * was cleared by logout.
	 */
	var liveChannels: MutableList<String>?
		@Synchronized get() = prefs.getString(LIVE_CHANNELS, null)?.let { s -> b.c().fromJson(s, object : TypeToken<ArrayList<String>?>() {}.type) }
		@Synchronized set(liveChannels) {
			prefs.edit().putString(LIVE_CHANNELS, b.c().toJson(liveChannels, object : TypeToken<ArrayList<String>?>() {}.type)).apply()
		}

	var pvrRecordingChannels: MutableList<String>?
		@Synchronized get() = prefs.getString(PVR_RECORDING_CHANNELS, null)?.let { s -> b.c().fromJson(s, object : TypeToken<ArrayList<String>?>() {}.type) }
		@Synchronized set(pvrChannels) {
			prefs.edit().putString(PVR_RECORDING_CHANNELS, b.c().toJson(pvrChannels, object : TypeToken<ArrayList<String>?>() {}.type)).apply()
		}

	var pvrPlayingChannels: MutableList<String>?
		@Synchronized get() = prefs.getString(PVR_PLAYING_CHANNELS, null)?.let { s -> b.c().fromJson(s, object : TypeToken<ArrayList<String>?>() {}.type) }
		@Synchronized set(pvrChannels) {
			prefs.edit().putString(PVR_PLAYING_CHANNELS, b.c().toJson(pvrChannels, object : TypeToken<ArrayList<String>?>() {}.type)).apply()
		}

	/**
	 * Each read parses a new object, so changes to the returned instance are not saved until it is
	 * assigned back to this property.
	 */
	var subscribedConfiguration: SubscribedConfiguration?
		@Synchronized get() = prefs.getString(SUBSCRIBED_CONFIGURATION, null)?.let { s -> b.c().fromJson(s, SubscribedConfiguration::class.java) }
		@Synchronized set(subscribedConfiguration) {
			// Derives the locked list from the configuration; for example channels with keys A
			// (parentalControl true) and B (false) store ["A"], and a null configuration or
			// missing channel map stores an empty list.
			lockedChannels = if (subscribedConfiguration?.subscriptionChannels != null) {
				subscribedConfiguration.subscriptionChannels?.values?.filter { it.parentalControl }?.map { it.channelKey } ?: emptyList()
			} else {
				emptyList()
			}

			prefs.edit().putString(SUBSCRIBED_CONFIGURATION, b.c().toJson(subscribedConfiguration, SubscribedConfiguration::class.java)).apply()
			// Listeners run synchronously on whichever thread assigned the property.
			notifySubcriptionConfigurationChanged()
		}

	var sdata: String?
		@Synchronized get() = prefs.getString(SDATA, null)
		@Synchronized set(data) {
			prefs.edit().putString(SDATA, data).apply()
		}

	var isAnonymous: Boolean
		@Synchronized get() = prefs.getBoolean(ANONYMOUS_USER, false)
		@Synchronized set(anonymous) {
			prefs.edit().putBoolean(ANONYMOUS_USER, anonymous).apply()
		}

	var isO2Identifier: Boolean
		@Synchronized get() = prefs.getBoolean(IS_O2_IDENTIFIER, false)
		@Synchronized set(o2Identifier) {
			prefs.edit().putBoolean(IS_O2_IDENTIFIER, o2Identifier).apply()
		}

	var lastPlayedChannelKey: String?
		@Synchronized get() = prefs.getString(LAST_PLAYED_CHANNEL_KEY, null)
		/**
		 * Writes the key first, then notifies portfolio listeners on the calling thread.
		 */
		@Synchronized set(key) {
			prefs.edit().putString(LAST_PLAYED_CHANNEL_KEY, key).apply()

			for (listener in mOnUserPortfolioChangedListeners) {
				listener.onLastPlayedChannelChanged()
			}
		}

	var lastSelectedUserChannelGroupPosition: Int
		@Synchronized get() = prefs.getInt(LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY, 0)
		@Synchronized set(position) {
			prefs.edit().putInt(LAST_SELECTED_USER_CHANNEL_GROUP_POSITION_KEY, position).apply()
		}

	/**
	 * Only INDECENT and OVER_18 audiences count; a missing configuration or audience yields false.
	 */
	val isAdult: Boolean
		@Synchronized get() {
			val subscribedConfiguration = subscribedConfiguration
			val parentalListingAudience = subscribedConfiguration?.parentalListingAudience
			return parentalListingAudience != null && (parentalListingAudience == Audience.INDECENT || parentalListingAudience == Audience.OVER_18)
		}

	var adultChannels: List<String>
		/**
		 * An unset key reads as an empty list rather than null.
		 */
		@Synchronized get() = prefs.getString(ADULT_CHANNELS, null)?.let { s -> b.c().fromJson(s, object : TypeToken<ArrayList<String>?>() {}.type) }
				?: emptyList()
		@Synchronized set(adultChannels) {
			prefs.edit().putString(ADULT_CHANNELS, b.c().toJson(adultChannels, object : TypeToken<ArrayList<String>?>() {}.type)).apply()
		}

	var isAdultContentLocked: Boolean
		/**
		 * Defaults to true, so adult content counts as locked until explicitly unlocked.
		 */
		@Synchronized get() = prefs.getBoolean(ARE_CHANNELS_LOCKED, true)
		@Synchronized set(adultChannels) {
			prefs.edit().putBoolean(ARE_CHANNELS_LOCKED, adultChannels).apply()
		}

	var isListRecordingsViewSelected: Boolean
		@Synchronized get() = prefs.getBoolean(LIST_RECORDINGS_VIEW_SELECTED_KEY, false)
		@Synchronized set(isListViewSelected) {
			prefs.edit().putBoolean(LIST_RECORDINGS_VIEW_SELECTED_KEY, isListViewSelected).apply()
		}

	var encodedChannels: String?
		@Synchronized get() = prefs.getString(ENCODED_CHANNELS, null)
				?: BestTariffChannelsHolder.encodedChannels
		@Synchronized set(encodedChannels) {
			prefs.edit().putString(ENCODED_CHANNELS, encodedChannels).apply()
		}

	var creditCardsNumber: Int
		@Synchronized get() = prefs.getInt(CREDIT_CARDS_NUMBER_KEY, 0)
		@Synchronized set(savedCardsNumber) {
			prefs.edit().putInt(CREDIT_CARDS_NUMBER_KEY, savedCardsNumber).apply()
		}

	var allowRecording: Boolean
		@Synchronized get() = prefs.getBoolean(ALLOW_RECORDING, false)
		@Synchronized set(allowRecording) {
			prefs.edit().putBoolean(ALLOW_RECORDING, allowRecording).apply()
		}

	var appratingDelayReset: String?
		@Synchronized get() = appRatingPrefs.getString(APPRATING_DELAY_RESET, null)
		@Synchronized set(delayReset) {
			appRatingPrefs.edit().putString(APPRATING_DELAY_RESET,delayReset).apply()
		}

	var feedback: String?
		@Synchronized get() = appRatingPrefs.getString(FEEDBACK, null)
		@Synchronized set(feedback) {
			appRatingPrefs.edit().putString(FEEDBACK,feedback).apply()
		}


	var lastRatedVersion: String?
		@Synchronized get() = appRatingPrefs.getString(LAST_RATED_VERSION, null)
		@Synchronized set(lastVersion) {
			appRatingPrefs.edit().putString(LAST_RATED_VERSION,lastVersion).apply()
		}


	var lastLaunchedAppVersion: String?
		@Synchronized get() = appRatingPrefs.getString(LAST_LAUNCHED_APPVERSION, null)
		@Synchronized set(lastLaunched) {
			appRatingPrefs.edit().putString(LAST_LAUNCHED_APPVERSION,lastLaunched).apply()
		}

	var currentMajorRated: String?
		@Synchronized get() = appRatingPrefs.getString(CURRENT_MAJOR_RATED,"false")
		@Synchronized set(majorRated) {
			appRatingPrefs.edit().putString(CURRENT_MAJOR_RATED,majorRated).apply()
		}


	private var nextFirebaseRemoteConfigFetchTimestamp: Long
		@Synchronized get() = appRatingPrefs.getLong(NEXT_FIREBASE_REMOTE_CONFIG_FETCH_TIMESTAMP, 0)
		@Synchronized set(nextTimestamp) {
			appRatingPrefs.edit().putLong(NEXT_FIREBASE_REMOTE_CONFIG_FETCH_TIMESTAMP, nextTimestamp).apply()
		}

	/**
	 * Pushes the next allowed fetch 900000 ms (15 minutes) ahead; if called at time 1000000 the
	 * fetch stays blocked until the clock passes 1900000.
	 */
	fun delayFirebaseRemoteConfigFetch() {
		nextFirebaseRemoteConfigFetchTimestamp = System.currentTimeMillis() + 15 * 60 * 1000L
	}

	/**
	 * With the default timestamp of 0 a fetch is allowed immediately.
	 */
	val canFetchFirebaseRemoteConfig: Boolean
		@Synchronized get() = System.currentTimeMillis() > nextFirebaseRemoteConfigFetchTimestamp

	/**
	 * Listens to the user preferences file only; app-rating and EPG files are not observed.
	 */
	fun registerPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
		prefs.registerOnSharedPreferenceChangeListener(listener)
	}

	fun unregisterPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener)
	}

	/**
	 * The read, edit and write happen under mLock so a concurrent edit through these methods
	 * cannot interleave; for newPin "1234" the stored length is 4 and the hash field holds
	 * f_2.b("1234").
	 */
	fun changeParentalPin(newPin: String, callback: (SubscribedConfiguration) -> Unit) {
		synchronized(mLock) {
			val subscribedConfiguration = subscribedConfiguration
			if (subscribedConfiguration != null) {
				val hash = f_2.b(newPin)
				subscribedConfiguration.parentalPinHash = hash
				subscribedConfiguration.parentalPinLength = newPin.length
			}

			// Writing back through the setter also recomputes locked channels and notifies
			// configuration listeners.
			User.subscribedConfiguration = subscribedConfiguration
			// The callback receives a configuration re-read on the main thread; if none is stored
			// it is never called.
			mMainHandler.post {
				User.subscribedConfiguration?.let {
					callback(it)
				}
			}
		}
	}

	/**
	 * Only the pin length and a set flag are stored here; the pin itself is not saved.
	 */
	fun changePurchasePin(newPin: String, callback: (SubscribedConfiguration) -> Unit) {
		synchronized(mLock) {
			val subscribedConfiguration = subscribedConfiguration
			if (subscribedConfiguration != null) {
				subscribedConfiguration.isPurchasePinSet = true
				subscribedConfiguration.purchasePinLength = newPin.length
			}

			User.subscribedConfiguration = subscribedConfiguration
			mMainHandler.post {
				User.subscribedConfiguration?.let {
					callback(it)
				}
			}
		}
	}

	/**
	 * If no paired device has the given id, the configuration is written back unchanged and the
	 * callback still runs.
	 */
	fun renamePairedDevice(
		deviceId: String,
		newDeviceName: String,
		callback: (SubscribedConfiguration) -> Unit
	) {
		synchronized(mLock) {
			val subscribedConfiguration = subscribedConfiguration
			if (subscribedConfiguration != null) {
				val pairedDevice = subscribedConfiguration.pairedDevices?.find {
					it.deviceId == deviceId
				}
				pairedDevice?.deviceName = newDeviceName
			}

			User.subscribedConfiguration = subscribedConfiguration
			mMainHandler.post {
				User.subscribedConfiguration?.let {
					callback(it)
				}
			}
		}
	}

	/**
	 * Looks up the device by id, removes that entry from the list, then persists and reports the
	 * result like the other edits.
	 */
	fun removePairedDevice(deviceId: String, callback: (SubscribedConfiguration) -> Unit) {
		synchronized(mLock) {
			val subscribedConfiguration = subscribedConfiguration
			if (subscribedConfiguration != null) {
				val pairedDevice = subscribedConfiguration.pairedDevices?.find {
					it.deviceId == deviceId
				}
				subscribedConfiguration.pairedDevices?.remove(pairedDevice)
			}

			User.subscribedConfiguration = subscribedConfiguration
			mMainHandler.post {
				User.subscribedConfiguration?.let {
					callback(it)
				}
			}
		}
	}

	/**
	 * The setter is private; this list changes only as a side effect of assigning
	 * subscribedConfiguration.
	 */
	var lockedChannels: List<String>
		@Synchronized get() = prefs.getString(LOCKED_CHANNELS, null)?.let { b.c().fromJson(it, object : TypeToken<ArrayList<String>?>() {}.type) }
				?: emptyList()
		@Synchronized private set(channels) {
			prefs.edit().putString(LOCKED_CHANNELS, b.c().toJson(channels, object : TypeToken<ArrayList<String>?>() {}.type)).apply()
		}

	/**
	 * -1 marks absence, so both a missing key and a stored -1 read back as null.
	 */
	var migrationStatus: Int?
		@Synchronized get() {
			val status = prefs.getInt(MIGRATION_STATUS, -1)
			return if (status != -1) status else null
		}
		@Synchronized set(status) {
			// Null removes the key instead of writing a sentinel; both branches share the single
			// apply below.
			if (status == null) {
				prefs.edit().remove(MIGRATION_STATUS)
			} else {
				prefs.edit().putInt(MIGRATION_STATUS, status)
			}.apply()
		}

	var migrationStatusInteractedWith: Boolean
		@Synchronized get() = prefs.getBoolean(MIGRATION_STATUS_NOTIFICATION_INTERACTED_WITH, false)
		@Synchronized set(interactedWith) {
			prefs.edit().putBoolean(MIGRATION_STATUS_NOTIFICATION_INTERACTED_WITH, interactedWith).apply()
		}

	var nextMigrationForceCheckTs: Long
		/**
		 * An unset timestamp reads as -1.
		 */
		@Synchronized get() = prefs.getLong(NEXT_MIGRATION_FORCE_CHECK_TS, -1)
		@Synchronized set(value) {
			prefs.edit().putLong(NEXT_MIGRATION_FORCE_CHECK_TS, value).apply()
		}

	/**
	 * True only when the key is non-null and present in the stored list; a missing list gives
	 * false.
	 */
	fun canPlayRecordedProgram(programChannelKey: String?): Boolean =
		programChannelKey != null && pvrPlayingChannels?.contains(programChannelKey) == true

	fun canRecordProgram(programChannelKey: String?): Boolean =
		programChannelKey != null && pvrRecordingChannels?.contains(programChannelKey) == true

	fun canPlayChannel(channelKey: String?) = channelKey != null && liveChannels?.contains(channelKey) == true

	/**
	 * Runs listeners on the calling thread, with no lock and no main-thread post.
	 */
	fun notifyRecordedProgramStateChanged() {
		for (listener in mOnUserPortfolioChangedListeners) {
			listener.onRecordedProgramStateChanged()
		}
	}

	fun notifyPurchasedMovieStateChanged() {
		for (listener in mOnUserPortfolioChangedListeners) {
			listener.onPurchasedMovieStateChanged()
		}
	}

	/**
	 * Registered through addOnLoginStateChangedListener and called on the main thread after login
	 * or logout.
	 */
	interface OnLoginStateChangedListener {

		fun onLoginStateChanged(logged: Boolean)
	}

	/**
	 * Receives null after logout, or when the stored configuration is absent.
	 */
	interface OnSubscriptionConfigurationChangedListener {

		fun onSubscriptionConfigurationChanged(subscribedConfiguration: SubscribedConfiguration?)
	}

	/**
	 * Its three callbacks are driven by lastPlayedChannelKey writes and the two notify methods
	 * above.
	 */
	interface OnUserPortfolioChangedListener {

		fun onRecordedProgramStateChanged()

		fun onPurchasedMovieStateChanged()

		fun onLastPlayedChannelChanged()
	}
}
