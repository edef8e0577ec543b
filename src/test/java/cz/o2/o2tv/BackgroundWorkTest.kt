/*
 * Checks the app's background work against a local server reached through StandIn: the alarms the
 * notification worker sets, the notification that such an alarm shows and where its tap leads, and
 * reminder alarms beside expiry alarms. The last test checks that login fills local lists and
 * uploads the user document, and that logout empties those lists. The worker is run directly
 * through doWork, and JobWork.run drives the jobs that login, logout and the alarm start. Each
 * test stops its server in finally, even when an assertion fails.
 */
package cz.o2.o2tv

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.widget.Button
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.managers.MigrationManager
import cz.o2.o2tv.core.models.FirebaseUserData
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.fragments2.TwoTabsGridFragment.Section
import cz.o2.o2tv.services.NotificationWorker
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executors

/** Background work: the expiry-notification worker and its alarms, the sync services on login and logout, the user-data upload. */
@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    /**
     * Both are read again at each use, so they follow the application that Screens holds for the
     * running test.
     */
    private val app get() = Screens.app
    private val database get() = AppDatabase.getInstance(app)

    /** Runs the notification worker as WorkManager does; the parameters that this worker doesn't read stay empty. */
    private fun runNotificationWorker() {
        // Reflection requires exactly one constructor, or single() throws. The arguments are a
        // random id, no input data, no tags, default runtime extras, run attempt 0, a one-thread
        // executor and nulls for the rest, and they must match that constructor's parameter list.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY, emptyList<String>(),
            WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null) as WorkerParameters
        // doWork runs on the test thread and returns only when the worker is done.
        NotificationWorker(app, params).doWork()
    }

    @Test
    fun workerSetsExpiryAlarmsWhoseNotificationOpensTheMovie() {
        val server = StandIn.start()
        try {
            StandIn.login()
            Screens.startApp()
            // Starting the app must enqueue the unique schedule work exactly once.
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotificationScheduleWork").get().size)

            runNotificationWorker()
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            // jan's movie 101 expires in 30 h and his three recordings in 60 days; movie 104 expires within the 3 h lead.
            assertTrue(Screens.waitFor { alarms.scheduledAlarms.size == 4 })
            // The default of 0 keeps alarms without an id extra from matching movie 101.
            val movieAlarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getLongExtra("id", 0) == 101L }

            movieAlarm.operation!!.send()
            // Each poll first runs the pending jobs as a side effect of false.also, then checks
            // whether a notification has appeared.
            Screens.waitFor { false.also { JobWork.run() } || shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertTrue(shadowOf(notification).contentTitle.isNotBlank())
            val tap = shadowOf(notification.contentIntent).savedIntent
            // The tap leads into the app through a deep link to the movie detail path.
            assertEquals("/vod/movie/detail", tap.data!!.path)

            // The splash screen gets a copy of the tap's intent, as when a user taps the
            // notification.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(tap)).setup().get()
            val main = Screens.next(splash, MainActivity::class.java)
            // On failure the message describes the main screen's state.
            assertTrue(Screens.describe(main), Screens.waitFor { main.supportFragmentManager.findFragmentById(R.id.container)?.javaClass?.simpleName == "MovieDetailFragment" })
        } finally {
            server.stop()
        }
    }

    @Test
    fun reminderForARecordedProgrammeKeepsItsAlarmBesideTheRecordingsExpiryOne() {
        val server = StandIn.start()
        try {
            StandIn.login()
            val main = Screens.startApp()
            // jan's planned recording (tomorrow evening) opens the programme detail from the Recordings tab.
            main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_recordings
            // A lambda, so each use looks the list of planned recordings up again.
            val planned = { UserSteps.recordingsPage(main, Section.FUTURE) }
            // check throws with a description of the screen when no row appears in time.
            check(Screens.waitFor { planned().findViewHolderForAdapterPosition(0) != null }) { Screens.describe(main) }
            planned().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            check(Screens.waitFor { UserSteps.shown(main) is ProgramDetailFragment2 }) { Screens.describe(main) }
            val detail = UserSteps.shown(main)!!
            val id = detail.requireArguments().getLong("program_id")
            // The reminder button is found by its tag, not by its id.
            val remind = { UserSteps.find(detail.requireView(), Button::class.java) { it.tag == "reminder_button_tag" } }
            check(Screens.waitFor { remind() != null }) { Screens.describe(main) }
            remind()!!.performClick()
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            // Types of the alarms set for this programme only, sorted so that the comparison does
            // not depend on the order the alarms were set in.
            val types = { alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent }.filter { it.getLongExtra("id", 0) == id }
                .map { it.getStringExtra("notification_type_extra") }.sorted() }
            // Before the worker runs, the reminder is the programme's only alarm.
            check(Screens.waitFor { types() == listOf("PROGRAM_STARTING") })

            runNotificationWorker()
            assertTrue(Screens.waitFor { "RECORD_EXPIRING" in types() })
            // The worker's expiry alarm is added beside the reminder and does not replace it.
            assertEquals(listOf("PROGRAM_STARTING", "RECORD_EXPIRING"), types())
        } finally {
            server.stop()
        }
    }

    @Test
    fun loginFillsUserChannelListsLogoutEmptiesLocalListsAndConfigIsUploaded() {
        val server = StandIn.start()
        try {
            StandIn.login()
            // Runs the jobs that login queued, which fill the channel list and upload the user
            // document.
            JobWork.run()
            assertTrue(Screens.onWorkerThread { database.userChannelDao().getAll() }.isNotEmpty())
            // Exactly one document is uploaded, and it carries the logged-in username.
            val uploaded = FirebaseFirestore.getInstance().documents.values.single() as FirebaseUserData
            assertEquals("jan", uploaded.username)

            // Loads the purchased movies into the database so that the logout has local data to
            // clear.
            Screens.onWorkerThread { GetPurchasedMoviesRequest(database, 0, 199).execute() }
            assertTrue(Screens.onWorkerThread { database.purchasedMovieDao().findByEntityId(101) } != null)
            // The migration runs before logout, so the last assertion shows that logout doesn't
            // queue it again.
            MigrationManager(app).migrate()
            UserSessionStore.clearSession()
            // Waits until a run of the jobs returns work, meaning the logout jobs have run.
            Screens.waitFor { JobWork.run().isNotEmpty() }
            // Logout removes both the purchased movie and the user's channels from the database.
            assertTrue(Screens.onWorkerThread { database.purchasedMovieDao().findByEntityId(101) } == null)
            assertTrue(Screens.onWorkerThread { database.userChannelDao().getAll() }.isEmpty())
            // The one-off migration (which cancels all work) doesn't come back after a logout.
            assertFalse(MigrationManager(app).isMigrationPending())
        } finally {
            server.stop()
        }
    }
}
