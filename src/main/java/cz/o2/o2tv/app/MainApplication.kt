/*
 * Sets up process-wide singletons once when the app process starts, in an order where later steps
 * read what earlier ones set up: analytics first, then preferences, the API client, language,
 * session store and settings. It then registers two session listeners. One enqueues per-user data
 * cleanup or refresh and copies the session into Firebase Analytics user properties. The other
 * enqueues a user-data update on every subscription change. After that, app-rating flags are
 * derived from stored version strings, Cast is configured, and on API 26+ a local notification
 * channel is created.
 */
package cz.o2.o2tv.app

import android.annotation.TargetApi
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.StrictMode
import androidx.multidex.MultiDexApplication
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import cz.o2.o2tv.app.analytics.AnalyticsManager
import cz.o2.o2tv.common.SettingKeys
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.DeviceInfo
import cz.o2.o2tv.config.VersionUtils
import cz.o2.o2tv.cast.ChromecastHelper
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.services.FirebaseUserDataUpdateService
import cz.o2.o2tv.core.services.O2ChromecastService
import cz.o2.o2tv.core.services.PurchasedMoviesService
import cz.o2.o2tv.core.services.RecordingsService
import cz.o2.o2tv.core.services.UserChannelService
import cz.pelvalin.mobile.langusta.L

/**
 * Open so a subclass can override getReceiverClass and hand Cast its receiver class.
 */
open class MainApplication : MultiDexApplication() {

    /**
     * Must be assigned before updateAppRating and either listener runs, because they all write
     * user properties through it.
     */
    private lateinit var analytics: FirebaseAnalytics

    override fun onCreate() {
        super.onCreate()

        // StrictMode is only enabled for debug builds
        if ("release" == "debug") {
            enableStrictMode()
        }

        // The shared AnalyticsManager gets the same instance, so properties set here and elsewhere
        // go to one object.
        analytics = FirebaseAnalytics.getInstance(this)
        AnalyticsManager.analytics = analytics

        // Called only to create the Firestore instance at startup; the result is discarded.
        FirebaseFirestore.getInstance()

        DeviceInfo.INSTANCE.init(this)
        // Must run before initApiClient, which reads AppPreferences.UrlConfig.
        AppPreferences.init(this)
        initApiClient(this)
        // The translations come through the provider the manifest names, which reads ApiClient.
        L.setLanguage(this, "cs")
        // Session preferences must be ready before listeners are registered and before
        // updateAppRating reads stored versions.
        UserSessionStore.initPreferences(this)

        Settings.INSTANCE.init(this)
        UserSessionStore.addLoginStateListener(loginStateListener)
        UserSessionStore.addSubscriptionConfigurationListener(configListener)

        // Runs after analytics and session preferences are set up, since it reads and writes both.
        updateAppRating()

        // Uses the default media receiver application id; the receiver class is null unless a
        // subclass overrides getReceiverClass.
        ChromecastHelper.init(this,
                ChromecastHelper.ChromecastOptions(
                        CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
                        O2ChromecastService::class.java,
                        getReceiverClass()))

        // NotificationChannel exists only from API 26, matching the TargetApi annotation on the
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // Stored as the string "true" or "false"; when the setting was never written, it defaults
        // to true.
        analytics.setUserProperty("pip_mode_enabled", Settings.INSTANCE.getBoolean(SettingKeys.PIP_MODE_ENABLED, true).toString())
    }

    @TargetApi(26)
    private fun createNotificationChannel() {
        // register the channel with the system
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id check creates the channel only when none is registered under that id yet.
        if (notificationManager.getNotificationChannel("local_notifications") == null) {
            val channel = NotificationChannel("local_notifications", "Local notifications", NotificationManager.IMPORTANCE_DEFAULT)

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Both branches end by rewriting every session user property, so analytics reflects the state
     * after each login change.
     */
    private val loginStateListener = object : UserSessionStore.LoginStateListener {
        override fun onLoginStateChanged(loggedIn: Boolean) {
            if (!loggedIn) {
                // On logout, locally kept recordings, purchased movies and channel lists are
                // queued for removal rather than removed inline.
                RecordingsService.Companion.enqueueRemoveAllRecordings(this@MainApplication)
                PurchasedMoviesService.companion.enqueueRemoveAllLocalMovies(this@MainApplication)
                UserChannelService.companion.enqueueRemoveUserChannelLists(this@MainApplication)
            } else {
                UserChannelService.companion.enqueueUpdateUserChannelLists(this@MainApplication)
            }

            // set user properties in firebase Analytics
            analytics.setUserProperty("login", loggedIn.toString())

            // A null or empty channel list both give "false"; only a non-empty list gives "true".
            val liveEnabled = UserSessionStore.liveChannels?.isNotEmpty()?.toString() ?: "false"
            analytics.setUserProperty("live_enabled", liveEnabled)

            val pvrPlayingEnabled = UserSessionStore.pvrPlayingChannels?.isNotEmpty()?.toString() ?: "false"
            analytics.setUserProperty("pvr_playing_enabled", pvrPlayingEnabled)

            val pvrRecordingEnabled = UserSessionStore.pvrRecordingChannels?.isNotEmpty()?.toString() ?: "false"
            analytics.setUserProperty("pvr_recording_enabled", pvrRecordingEnabled)

            // A missing configuration gives an empty string instead of leaving the property unset.
            val userName = UserSessionStore.subscribedConfiguration?.username ?: ""
            analytics.setUserProperty("user_name", userName)

            val subscription = UserSessionStore.subscribedConfiguration?.subscription ?: ""
            analytics.setUserProperty("subscription", subscription)

            val billingParams = UserSessionStore.subscribedConfiguration?.billingParams?.tariff ?: ""
            analytics.setUserProperty("billing_params_tariff", billingParams)

            // Not defaulted: with no configuration or billing params, toString on null sends the
            // string "null".
            val billingParamsOffers = UserSessionStore.subscribedConfiguration?.billingParams?.offers
            analytics.setUserProperty("billing_params_offers", billingParamsOffers.toString())

            // Runs after the properties are written, on both login and logout.
            UserSessionStore.refreshRemoteConfigTimestamp()
        }
    }

    /**
     * Fires on every change, including a null configuration, and only enqueues the update service.
     */
    private val configListener = object : UserSessionStore.SubscriptionConfigurationListener {
        override fun onSubscriptionConfigurationChanged(subscribedConfiguration: SubscribedConfiguration?) {
            FirebaseUserDataUpdateService.enqueue(this@MainApplication)
        }
    }

    companion object {

        /**
         * Must run after AppPreferences.init, since every base URI comes from its UrlConfig.
         */
        fun initApiClient(app: Application) {
            val urlConfig = AppPreferences.UrlConfig
            ApiClient.init(app, ApiClient.Configuration(
                        urlConfig.nanguBaseUri,
                        urlConfig.unityBaseUri,
                        urlConfig.programTipsBaseUri,
                        urlConfig.oauthBaseUri,
                        "YOUR_CLIENT_ID",
                        "YOUR_CLIENT_SECRET",
                        "YOUR_API_CLIENT_NAME",
                        urlConfig.ottMediatorBaseUri,
                        "YOUR_SIGNATURE_KEY"))
        }

    }

    // Subclasses supply the cast receiver class; the base class has none
    open fun getReceiverClass(): Class<*>? = null

    /**
     * Keeps two separate tracks: whether the current major version counts as rated, and whether
     * the rating delay should reset on a new major version.
     */
    private fun updateAppRating()  {
        // check whether app has been updated
        val appMajorVersion = VersionUtils.getMajorVersion(DeviceInfo.INSTANCE.appVersionName)

        val currentMajorRated = UserSessionStore.lastRatedVersion
        // On the first run, no analytics property is written for the rated flag.
        if (currentMajorRated.isNullOrEmpty()) { //first run, app was not rated yet
            // Only "0" is ever written to lastRatedVersion here, so later launches compare the
            // app's major version against the major version of "0".
            UserSessionStore.lastRatedVersion = "0"
            UserSessionStore.currentMajorRated = "false"
        } else if (appMajorVersion > VersionUtils.getMajorVersion(currentMajorRated)) {
            //major app update, but was not rated in this major version yet, so enable rating again
            UserSessionStore.currentMajorRated = "false"

            analytics.setUserProperty("current_major_rated", "false")
        } else {
            //same major app version, keep it rated
            UserSessionStore.currentMajorRated = "true"

            analytics.setUserProperty("current_major_rated", "true")
        }


        val lastLaunchedAppVersion = UserSessionStore.lastLaunchedAppVersion
        // On the first recorded launch, the current version is stored with no delay reset, and the
        // method returns before the major-version comparison.
        if (lastLaunchedAppVersion.isNullOrEmpty()) {
            UserSessionStore.lastLaunchedAppVersion = DeviceInfo.INSTANCE.appVersionName
            UserSessionStore.appRatingDelayReset = "false"

            analytics.setUserProperty("last_launched_appversion", DeviceInfo.INSTANCE.appVersionName)
            analytics.setUserProperty("apprating_delay_reset", "false")

            return
        }

        //reset delay if major version is launched for the first time
        if (appMajorVersion > VersionUtils.getMajorVersion(lastLaunchedAppVersion)) {
            UserSessionStore.lastLaunchedAppVersion = DeviceInfo.INSTANCE.appVersionName
            UserSessionStore.appRatingDelayReset = "true"

            analytics.setUserProperty("last_launched_appversion", DeviceInfo.INSTANCE.appVersionName)
            analytics.setUserProperty("apprating_delay_reset", "true")
        }
    }

    /**
     * Problems are only logged, never crashed on: main-thread disk and network access, plus leaked
     * SQLite and closeable objects.
     */
    private fun enableStrictMode() {
        StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()   // or .detectAll() for all detectable problems
                        .penaltyLog()
                        .build())
        StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build())
    }

}
