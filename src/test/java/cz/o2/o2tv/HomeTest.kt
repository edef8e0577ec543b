package cz.o2.o2tv

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.carousel3.SearchFragment
import cz.o2.o2tv.core.models.AppRatingItem
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.services.FirebaseUserDataUpdateService
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.fragments.FeedbackFragment
import cz.o2.o2tv.fragments.HomeFragment
import cz.o2.o2tv.fragments.MovieGridFragment
import cz.o2.o2tv.fragments.ProgramFragment
import cz.o2.o2tv.fragments.ProgramGridFragment
import cz.o2.o2tv.fragments.RecordingsFragment
import cz.o2.o2tv.fragments.VideoLibraryFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The items of Home's list of carousels (shared with the player test). */
fun homeItems(main: MainActivity) =
    (main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).adapter as CardAdapter).items.orEmpty()

/** Scrolls the Home list to the item and returns its row. */
fun homeRow(main: MainActivity, match: (Any) -> Boolean): android.view.View {
    val list = main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists)
    var row: android.view.View? = null
    // Layout is not immediate, so each try looks up the item's position again, scrolls there and
    // asks for its view holder, which stays null until the row is bound. On timeout, check fails
    // with the screen's description and the items Home held.
    check(Screens.waitFor {
        val position = homeItems(main).indexOfFirst(match).also { list.scrollToPosition(it) }
        row = list.findViewHolderForAdapterPosition(position)?.itemView
        row != null
    }) { Screens.describe(main) + homeItems(main) }
    return row!!
}

/** Home: the main screen's tabs, the carousels and their "more" grids, and the app-rating card with its feedback form. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    /**
     * Maps each carousel that has data to its item count, so a history row with three entries
     * gives "Rozkoukané" to 3. Carousels whose data is null or empty are left out, so a key means
     * the row shows items.
     */
    private fun shown(main: MainActivity) =
        homeItems(main).filterIsInstance<Carousel>().filter { !it.extras?.data.isNullOrEmpty() }.associate { it.name to it.extras!!.data!!.size }

    private fun inContainer(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun tabsSwitchAndComeBackToHome() {
        val main = Screens.startApp()
        StandIn.epgService()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        listOf(R.id.action_search to SearchFragment::class.java, R.id.action_recordings to RecordingsFragment::class.java,
            R.id.action_program to ProgramFragment::class.java, R.id.action_video_library to VideoLibraryFragment::class.java,
            R.id.action_home to HomeFragment::class.java).forEach { (tab, screen) ->
            tabs.selectedItemId = tab
            // Each tab must put its fragment type in the container. The tab's resource name labels
            // a failure, and ending on Home checks the way back.
            assertTrue(main.resources.getResourceEntryName(tab), Screens.waitFor { screen.isInstance(inContainer(main)) })
        }
        shadowOf(main).clickMenuItem(R.id.action_user_profile)
        assertEquals(MainProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun homeShowsCarouselsLoggedOutAndLoggedIn() {
        val main = Screens.startApp()
        // Logged out, the public rows load and none of the personal rows are among them.
        assertTrue(Screens.waitFor { shown(main).keys.containsAll(listOf("Živě", "Kategorie", "Filmy v televizi", "Seriály")) })
        assertTrue(shown(main).keys.none { it in listOf("Rozkoukané", "Moje nahrávky", "Ve videotéce") })
        // The main screen started the EPG sync; run it as the system would, so the channels are in the database.
        StandIn.epgService()
        UpdateEpgService.UpdatePrefs.init(Screens.app)
        Screens.waitFor { UpdateEpgService.UpdatePrefs.lastSuccessfulUpdate > 0 }
        // Logging in while Home is up adds the personal rows to the same screen.
        StandIn.login()
        assertTrue(Screens.waitFor { shown(main).keys.containsAll(listOf("Rozkoukané", "Moje nahrávky", "Ve videotéce", "Živě")) })
        assertEquals(3, shown(main)["Rozkoukané"])
    }

    private fun more(main: MainActivity, carousel: String) {
        // The row must have items before homeRow can find it. The button is asserted shown, so a
        // hidden button fails the test.
        Screens.waitFor { shown(main).containsKey(carousel) }
        homeRow(main) { it is Carousel && it.name == carousel }.findViewById<Button>(android.R.id.button1).apply { assertTrue(isShown) }.performClick()
    }

    @Test
    fun moreOpensTheCarouselsGrid() {
        StandIn.login()
        val main = Screens.startApp()
        more(main, "Filmy v televizi")
        assertTrue(Screens.waitFor { inContainer(main) is ProgramGridFragment })
        // Back must restore Home before the second carousel's button can be found.
        main.onBackPressed()
        assertTrue(Screens.waitFor { inContainer(main) is HomeFragment })
        more(main, "Ve videotéce")
        assertTrue(Screens.waitFor { inContainer(main) is MovieGridFragment })
    }

    private fun answer(main: MainActivity, button: Int) {
        homeRow(main) { it is AppRatingItem }.findViewById<Button>(button).performClick()
        // The condition never holds, so this waits out the full 1000 and gives the card time to be
        // replaced after the click.
        Screens.waitFor(1000) { false }
    }

    @Test
    fun ratingCardLeadsToFeedbackForm() {
        // The flag is set before the app starts, so Home builds its list with the rating card.
        FirebaseRemoteConfig.getInstance().setServerValue("apprating_enabled", "true")
        val main = Screens.startApp()
        assertTrue(Screens.waitFor { homeItems(main).any { it is AppRatingItem.InitRatingCard } })
        answer(main, R.id.button_negative)
        assertTrue(homeItems(main).any { it is AppRatingItem.DislikeRatingCard })
        answer(main, R.id.button_positive)
        assertTrue(Screens.waitFor { inContainer(main) is FeedbackFragment })
        val form = inContainer(main)!!.requireView()
        // Submitting the empty form shows a dialog, which is dismissed before the text is typed.
        form.findViewById<Button>(R.id.button_submit).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        form.findViewById<EditText>(R.id.editText_feedback).setText("Chybí mi seriály")
        // A filled form enqueues the user-data job. JobWork.run runs it, and the text must reach
        // Firestore's documents before Home returns.
        form.findViewById<Button>(R.id.button_submit).performClick()
        assertTrue(FirebaseUserDataUpdateService::class.java.name in JobWork.run())
        assertTrue(Screens.waitFor { FirebaseFirestore.getInstance().documents.values.any { it.toString().contains("Chybí mi seriály") } })
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(Screens.waitFor { inContainer(main) is HomeFragment })
    }

    @Test
    fun likedRatingOpensStorePage() {
        FirebaseRemoteConfig.getInstance().setServerValue("apprating_enabled", "true")
        val main = Screens.startApp()
        assertTrue(Screens.waitFor { homeItems(main).any { it is AppRatingItem.InitRatingCard } })
        // The first positive answer turns the card into the like card. The second opens the store
        // page and removes every rating card.
        answer(main, R.id.button_positive)
        assertTrue(homeItems(main).any { it is AppRatingItem.LikeRatingCard })
        answer(main, R.id.button_positive)
        assertEquals("play.google.com", shadowOf(main).nextStartedActivity.data?.host)
        assertTrue(homeItems(main).none { it is AppRatingItem })
    }
}
