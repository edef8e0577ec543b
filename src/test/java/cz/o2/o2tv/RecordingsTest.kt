/*
 * Robolectric tests for recordings run against a server from StandIn.start. They cover recording a
 * film from its detail and then removing and undoing it, the logged-out path to login, the
 * Recordings tab with its quota and multi-select delete, and opening a recording from home.
 * Helpers find an enabled button by its text, wait until the main looper and BackgroundExecutor
 * are both idle, let the undo snackbar run out by advancing the looper 10 s, and read a Recordings
 * page's adapter items. Inside their waits, tests call JobWork.run() before reading
 * server.recordings.
 */
package cz.o2.o2tv

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapter.SelectableAdapter
import cz.o2.o2tv.adapter.SimpleListAdapter
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.detail.PvrProgramDetailFragment
import cz.o2.o2tv.fragments.RecordingsFragment
import cz.o2.o2tv.fragments2.TwoTabsGridFragment.Section
import org.jetbrains.anko.BackgroundExecutor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Recording a programme, removing and undoing it, the Recordings tab and a recording's detail. */
@RunWith(RobolectricTestRunner::class)
class RecordingsTest {
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    /**
     * Only an enabled button counts, so a button that is still disabled is treated as absent.
     */
    private fun button(root: View, text: String) = UserSteps.find(root, Button::class.java) { it.text == text && it.isEnabled }

    /** Waits until the background loads have ended and their answers have reached the screen. */
    private fun settled() = check(Screens.waitFor { shadowOf(Looper.getMainLooper()).idle(); BackgroundExecutor.awaitIdle(0) && shadowOf(Looper.getMainLooper()).isIdle })

    /** Lets the undo snackbar time out, as when the user does not undo. */
    private fun snackbarTimesOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /**
     * The adapter cast is unchecked. An adapter of another type, or one with null items, gives an
     * empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun recordings(main: MainActivity, section: Section): List<PvrProgram> =
        (UserSteps.recordingsPage(main, section).adapter as? SelectableAdapter<PvrProgram, *>)?.items ?: emptyList()

    @Test
    fun recordThenRemoveWithUndo() {
        StandIn.login()
        val main = Screens.startApp()
        // the last film of a channel that records (the kids' channel does not)
        val films = UserSteps.find(UserSteps.carousel(main, "Filmy v televizi"), RecyclerView::class.java)!!.adapter as SimpleListAdapter<*, *>
        // Waits until the carousel's adapter holds items before one is picked by position.
        check(Screens.waitFor { films.items?.isNotEmpty() == true })
        // indexOfLast picks the last item whose channel key is film; each item is cast to Program
        // for the check.
        val detail = UserSteps.openFromHome(main, "Filmy v televizi", films.items.indexOfLast { (it as Program).channelKey == "film" })
        // This id is what gets looked up in user jan's recordings on the server.
        val id = detail.requireArguments().getLong("program_id")
        // Settles background work before each lookup, so the button reflects the latest answer.
        val shown = { text: String -> settled(); button(detail.requireView(), text) }
        check(Screens.waitFor { button(detail.requireView(), "Record") != null }) { Screens.describe(main) }
        shown("Record")!!.performClick()
        // JobWork.run() is called on every attempt, before the server's recordings are read.
        check(Screens.waitFor { JobWork.run(); id in server.recordings("jan") })
        shown("Remove recording")!!.performClick()
        assertNotNull(shown("Record"))
        // The button has already turned back to Record. The snackbar's action undoes the removal,
        // and the recording must still be on the server afterwards.
        UserSteps.find(main.window.decorView, Button::class.java) { it.id == com.google.android.material.R.id.snackbar_action }!!.performClick()
        assertTrue(shown("Remove recording") != null && id in server.recordings("jan"))

        // This time the undo is not used. Once the snackbar times out, the removal must reach the
        // server.
        shown("Remove recording")!!.performClick()
        snackbarTimesOut()
        assertTrue(Screens.waitFor { JobWork.run(); id !in server.recordings("jan") })
        assertNotNull(shown("Record"))
    }

    @Test
    fun loggedOutRecordAsksForLogin() {
        val main = Screens.startApp()
        val detail = UserSteps.openFromHome(main, "Filmy v televizi", -2)
        check(Screens.waitFor { button(detail.requireView(), "Record") != null }) { Screens.describe(main) }
        button(detail.requireView(), "Record")!!.performClick()
        // Without a login, Record must start LoginActivity; this is read from main's next started
        // intent, not from a built activity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun recordingsTabListsPastAndUpcomingWithQuotaAndDeletesTwo() {
        StandIn.login()
        val main = Screens.startApp()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_recordings
        check(Screens.waitFor { UserSteps.shown(main) is RecordingsFragment })
        // The server must provide 2 past recordings and 1 upcoming one.
        check(Screens.waitFor { recordings(main, Section.AVAILABLE).size == 2 && recordings(main, Section.FUTURE).size == 1 }) { Screens.describe(main) }
        val quota = main.findViewById<ProgressBar>(R.id.progress_remainingRecordingTime)
        // The quota bar must be partly used: its progress above 0 and below its max.
        assertTrue(quota.progress > 0 && quota.max > quota.progress)
        assertTrue(main.findViewById<TextView>(R.id.textView_remainingRecordingTime).text.endsWith(" left"))

        val past = UserSteps.recordingsPage(main, Section.AVAILABLE)
        // A long click selects the first row and a click adds the second. The 300 ms waits use a
        // condition that never holds, so each only lets that time pass.
        past.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        Screens.waitFor(300) { false }
        past.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Screens.waitFor(300) { false }
        assertTrue(Screens.texts(main.window.decorView).contains("2 selected"))
        UserSteps.find(main.window.decorView, View::class.java) { it.id == R.id.action_remove_items }!!.performClick()
        // The page empties at once, while the server keeps the recordings until the snackbar times
        // out; after that, 1 of the 3 is left.
        assertTrue(Screens.waitFor { recordings(main, Section.AVAILABLE).isEmpty() })
        snackbarTimesOut()
        assertTrue(Screens.waitFor { JobWork.run(); server.recordings("jan").size == 1 })
    }

    @Test
    fun recordingFromHomeOpensItsDetail() {
        StandIn.login()
        val main = Screens.startApp()
        // The item at position 0 of the Moje nahrávky carousel must open a recording detail that
        // offers removal.
        val detail = UserSteps.openFromHome(main, "Moje nahrávky", 0)
        assertTrue(detail is PvrProgramDetailFragment)
        assertTrue(Screens.waitFor { button(detail.requireView(), "Remove recording") != null })
    }
}
