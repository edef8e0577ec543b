/*
 * Schedules and runs one-shot checks of legacy-app migration status on a single background thread,
 * only while the app is in the foreground and a logged-in user qualifies. scheduleCheck computes
 * the delay from the user's stored next-check timestamp, and checkRunnable advances that timestamp
 * and fetches status through the repository, whose results reach observers via statusLiveData.
 * refreshConfig must run first to load the enabled flag and retry delays, which stay at -1 until
 * then. Logout, forced checks and pausing the lifecycle each cancel or re-evaluate the pending
 * check.
 */
package cz.o2.o2tv.core.managers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import cz.o2.o2tv.core.CoreApp
import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.models.mediator.LegacyAppMigrationStatus
import i2.MigrationRepository
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.max
import o6.AppLogger
import r3.ConfigFlags
import r3.FeatureOverrides

class LegacyAppMigrationManager : LifecycleObserver {

    companion object {

        private const val KALTURA_LOG_TAG = "KalturaMigration"
        /**
         * Used as milliseconds below, so a due or past timestamp still waits at least 2 ms.
         */
        private const val INITIAL_CHECK_DELAY = 2L

        fun getInstance(context: Context): LegacyAppMigrationManager {
            // Resolves the single instance held by the application object.
            return (context.applicationContext as CoreApp).migrationManager
        }
    }

    private val migrationRepository: MigrationRepository = MigrationRepository()

    val statusLiveData: LiveData<LegacyAppMigrationStatus> = migrationRepository.observeStatus()

    /**
     * Set before a check is scheduled and cleared from the fetch callback.
     */
    var checkInProgress = false

    private val loginStateListener =
        User.OnLoginStateChangedListener { loggedIn ->
            if (!loggedIn) {
                AppLogger.tag(KALTURA_LOG_TAG).log("Updating force check timestamp after logout...")
                // Later timestamps then use the default delay rather than the forced one.
                forceCheck = false
                scheduleCheck()
            }
        }

    /**
     * Both delays are in seconds, filled by refreshConfig.
     */
    private var defaultRetryDelay = -1L
    private var forcedRetryDelay = -1L

    private var checkScheduled = false

    private var forceCheck = false

    private var migrationEnabled = false

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private var scheduledCheck: ScheduledFuture<*>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        User.addOnLoginStateChangedListener(loginStateListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelScheduledCheck()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onBackground() {
        if (checkScheduled) {
            AppLogger.tag(KALTURA_LOG_TAG).log("Stopping periodic migration check.")
            cancelScheduledCheck()
        }
    }

    fun scheduleCheck() {
        if (!shouldCheck()) {
            cancelScheduledCheck()
            return
        }
        if (checkScheduled) {
            return
        }

        cancelScheduledCheck()
        checkScheduled = true

        // Example: a timestamp 90,000 ms ahead gives 90 seconds, while a past or -1 timestamp
        // gives the 2 ms minimum.
        val millisDelay = max(User.nextMigrationForceCheckTs - System.currentTimeMillis(), INITIAL_CHECK_DELAY)
        AppLogger.tag(KALTURA_LOG_TAG).log("Scheduling next check after " + millisDelay / 1000 + " seconds")
        scheduledCheck = scheduler.schedule(checkRunnable, millisDelay, TimeUnit.MILLISECONDS)
    }

    private val checkRunnable = Runnable {
        // Resets checkScheduled so that a later scheduleCheck can schedule again, because the
        // runnable never reschedules itself.
        cancelScheduledCheck()
        checkInProgress = true

        AppLogger.tag(KALTURA_LOG_TAG).log("Executing migration status check...")

        // The timestamp is advanced before the fetch starts, so any scheduling done while the
        // fetch runs already waits the full retry delay.
        updateForceCheckTimestamp()

        migrationRepository.fetchStatus {
            AppLogger.tag(KALTURA_LOG_TAG).log("Migration status check finished!")
            checkInProgress = false
        }
    }

    fun forceMigrationCheck() {
        cancelScheduledCheck()
        // Makes updateForceCheckTimestamp use forcedRetryDelay; this method only moves the
        // timestamp and schedules nothing.
        forceCheck = true
        User.migrationStatusInteractedWith = true

        updateForceCheckTimestamp()
    }

    fun requestCheck() {
        checkInProgress = true
        scheduleCheck()
    }

    fun refreshConfig() {
        // Cancelled first so that a pending check timed from the old settings does not run.
        cancelScheduledCheck()

        val config = ConfigFlags.MigrationConfig
        migrationEnabled = config.isEnabled
        // Minutes become seconds, e.g. 30 minutes becomes 1800.
        defaultRetryDelay = config.defaultDelayMinutes * 60L
        forcedRetryDelay = config.forcedDelayMinutes * 60L
    }

    fun clearForceCheckTimestamp() {
        // A negative timestamp makes the next scheduleCheck fire after the 2 ms minimum.
        User.nextMigrationForceCheckTs = -1
    }

    private fun shouldCheck(): Boolean {
        // Requires migration enabled, a logged-in user, and either a subscription or the feature
        // override.
        return migrationEnabled && User.isLogged && (User.subscribedConfiguration?.subscription != null || FeatureOverrides.forceEnabled())
    }

    private fun updateForceCheckTimestamp() {
        val delay = if (forceCheck) forcedRetryDelay else defaultRetryDelay
        // Seconds times 1000 gives milliseconds: 1800 s puts the timestamp 1,800,000 ms from now,
        // and a delay of -1 puts it 1000 ms in the past.
        User.nextMigrationForceCheckTs = System.currentTimeMillis() + delay * 1000
    }

    private fun cancelScheduledCheck() {
        if (!checkScheduled) {
            return
        }

        // Interrupts the task if it is already running.
        scheduledCheck?.cancel(true)

        checkScheduled = false
    }
}
