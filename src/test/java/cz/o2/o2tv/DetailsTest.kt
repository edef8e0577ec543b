/*
 * Each test signs in, starts the app and moves through Home as a user would, using UserSteps to
 * find a carousel by its title, click one of its items and poll until the container shows a new
 * fragment. UserSteps searches the view tree depth first for views that are shown, and scrolls the
 * carousel list row by row until the titled card is laid out. The reminder test follows a complete
 * chain: alarm, queued work, notification, then the notification's intent through the splash back
 * to the same programme.
 */
package cz.o2.o2tv

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.Button
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.SerialDetailFragment
import cz.o2.o2tv.fragments.HistoryFragment
import cz.o2.o2tv.fragments2.TwoTabsGridFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Programme and serial details, reminders and the watch history, reached from Home as a user would. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    @Test
    fun programmeFromHomeShowsBroadcastsAndRelated() {
        StandIn.login()
        val main = Screens.startApp()
        // Grouped broadcasts and related programmes fill in asynchronously, so each is polled
        // separately.
        val detail = UserSteps.openFromHome(main, "Filmy v televizi", 0)
        assertTrue(Screens.waitFor { detail.view!!.findViewById<ViewGroup>(R.id.gridLayout_groupedPrograms).childCount > 0 })
        assertTrue(Screens.waitFor { (detail.view!!.findViewById<RecyclerView>(R.id.recyclerView_relatedPrograms).adapter?.itemCount ?: 0) > 0 })
    }

    @Test
    fun serialShowsItsEpisodes() {
        StandIn.login()
        val main = Screens.startApp()
        val detail = UserSteps.openFromHome(main, "Seriály", 0)
        check(detail is SerialDetailFragment) { Screens.describe(main) }
        assertTrue(Screens.waitFor { Screens.texts(main.window.decorView).any { it.matches(Regex("S1 E\\d+ .+")) } })
        assertTrue(Screens.waitFor { detail.requireView().findViewById<View>(R.id.placeholderView).visibility != View.VISIBLE })
    }

    @Test
    fun reminderPostsNotificationThatOpensTheProgramme() {
        StandIn.login()
        val main = Screens.startApp()
        // A position of -2 picks the second-to-last item of the carousel.
        val detail = UserSteps.openFromHome(main, "Filmy v televizi", -2)
        val id = detail.requireArguments().getLong("program_id")
        // The lookup runs again on every call because the fragment may rebuild its views, and the
        // tag singles out the reminder button among the other buttons.
        val remind = { UserSteps.find(detail.requireView(), Button::class.java) { it.tag == "reminder_button_tag" } }
        check(Screens.waitFor { remind() != null }) { Screens.describe(main) }
        remind()!!.performClick()
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java))
        // Both conditions must hold: an alarm has been scheduled and the button's label has
        // switched to "Cancel reminder".
        check(Screens.waitFor { alarms.peekNextScheduledAlarm() != null && remind()?.text == "Cancel reminder" }) { "${alarms.scheduledAlarms} ${remind()?.text}" }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        val notifications = shadowOf(main.getSystemService(NotificationManager::class.java))
        // JobWork.run() is called on every poll until a notification is posted.
        check(Screens.waitFor { JobWork.run(); notifications.allNotifications.isNotEmpty() })
        val notification = notifications.allNotifications.single()
        assertEquals(detail.requireArguments().getString("program_name"), notification.extras.getString(Notification.EXTRA_TITLE))
        // The saved intent behind the notification's tap is replayed into a new splash screen,
        // which must lead to MainActivity and to the same programme_id.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        val opened = Screens.next(splash, MainActivity::class.java)
        check(Screens.waitFor { UserSteps.shown(opened) is ProgramDetailFragment2 }) { Screens.describe(opened) }
        assertEquals(id, UserSteps.shown(opened)!!.requireArguments().getLong("program_id"))
    }

    @Test
    fun historyListShowsWhatWasWatched() {
        StandIn.login()
        val main = Screens.startApp()
        // The first visible Button inside the carousel's card, in depth-first order, is taken as
        // its header action.
        UserSteps.find(UserSteps.carousel(main, "Rozkoukané"), Button::class.java)!!.performClick()
        check(Screens.waitFor { UserSteps.shown(main) is HistoryFragment })
        val list = UserSteps.shown(main)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A serial's episode follows the date (the stand-in's guide rotates by day); the film doesn't.
        assertTrue(Screens.waitFor { Screens.texts(list).let { t -> "Poslední vlak" in t && t.any { it.startsWith("Naše ulice – ") } } })
    }
}

/** A user's steps through the app's screens. */
object UserSteps {
    fun <T : View> find(root: View, type: Class<T>, test: (T) -> Boolean = { true }): T? {
        // The root is tested before its children, and isShown also needs every ancestor to be
        // visible, so the first visible match in depth-first order wins.
        if (type.isInstance(root) && root.isShown && test(type.cast(root))) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, test)?.let { return it }
        return null
    }

    fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    /** Scrolls Home to the carousel with the title and returns the carousel's card. */
    fun carousel(main: MainActivity, title: String): View {
        val lists = main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists)
        var card: View? = null
        // The outer waitFor repeats the whole scan; inside it, each row is scrolled to and given
        // 200 ms to lay out before its views are searched.
        check(Screens.waitFor {
            (0 until (lists.adapter?.itemCount ?: 0)).any { i ->
                lists.scrollToPosition(i)
                Screens.waitFor(200) { false }
                // up yields a view followed by each of its ancestors.
                val up = { v: View -> generateSequence(v) { it.parent as? View } }
                // The nearest RecyclerView above the title must be lists itself, so a matching
                // text inside a nested carousel is rejected; the card is then the ancestor whose
                // parent is lists.
                card = find(lists, TextView::class.java) { it.text.toString() == title && up(it).drop(1).first { v -> v is RecyclerView } === lists }
                    ?.let { up(it).first { v -> v.parent === lists } }
                card != null
            }
        }) { "no carousel $title\n" + Screens.describe(main) }
        return card!!
    }

    /** The list of the Recordings tab's page for the section. */
    fun recordingsPage(main: MainActivity, section: TwoTabsGridFragment.Section): RecyclerView =
        (main.findViewById<ViewPager>(R.id.pager).adapter as TwoTabsGridFragment.DoubleListPagerAdapter)
            .getViewAt(section.position)!!.findViewById(R.id.recyclerView)

    /** Clicks the item at the position (from the end if negative) in the Home carousel with the title and returns the screen it opens. */
    fun openFromHome(main: MainActivity, title: String, position: Int): Fragment {
        val before = shown(main)
        val list = find(carousel(main, title), RecyclerView::class.java)!!
        check(Screens.waitFor { (list.adapter?.itemCount ?: 0) > position }) { "carousel $title has no item $position" }
        // A negative position counts from the end: with 10 items, -2 gives 8.
        val at = if (position < 0) list.adapter!!.itemCount + position else position
        list.scrollToPosition(at)
        Screens.waitFor(200) { false }
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, which is
        // why the list is scrolled and given time first.
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        // An identity check catches a new fragment even when it has the same class as the one
        // shown before.
        check(Screens.waitFor { shown(main) !== before })
        return shown(main)!!
    }
}
