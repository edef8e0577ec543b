/*
 * Builds two activities that the tab flows never open. In the first test the server's minimum
 * supported version is raised before SplashActivity starts. Splash then starts ForceUpdateActivity
 * and finishes itself, and the update button sends an ACTION_VIEW intent to a store listing. The
 * second test builds StoredFilesInfoActivity on its own, with no server, and checks only that it
 * resumes.
 */
package cz.o2.o2tv

import android.content.Intent
import android.widget.Button
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.activities.profile.StoredFilesInfoActivity
import cz.o2.o2tv.activities.update.ForceUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screens that only the config or a direct start reaches: the force-update gate and the stored-files notice. */
@RunWith(RobolectricTestRunner::class)
class UnreachedScreensTest {
    @Test
    fun configAboveTheAppVersionOpensForceUpdateWhoseButtonOpensTheStore() {
        val server = StandIn.start()
        try {
            // Set before the splash screen is built, so the config it loads already carries the
            // value, which the test expects to be above the app's version.
            server.setMinSupportedVersion(61501)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val update = Screens.next(splash, ForceUpdateActivity::class.java)
            // Splash finishes itself rather than staying under the update screen.
            assertTrue(splash.isFinishing)
            update.findViewById<Button>(R.id.button_update).performClick()
            val store = shadowOf(update).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            // Only the path of the link is checked, not its host or app id.
            assertTrue(store.dataString!!.contains("store/apps/details"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun storedFilesNoticeOpensWhenStartedDirectly() {
        // setup() drives create, start and resume. Reaching RESUMED shows the activity needs no
        // backend to open.
        val activity = Robolectric.buildActivity(StoredFilesInfoActivity::class.java).setup().get()
        assertTrue(activity.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
    }
}
