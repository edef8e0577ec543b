/*
 * Tests the Search tab end to end against a local BackendServer. Each test starts the app, opens
 * the tab and drives the field, keyboard action and taps as a user would. The helpers chain
 * together: searchTab leads to search or tapField, and click and find locate views by their
 * visible text. Results are checked in two places, as Carousel data read from the list's
 * CardAdapter and as what the views show. A test is finished when the container holds a certain
 * fragment type, such as SearchFragment, SearchFragment2 or a detail or grid fragment.
 */
package cz.o2.o2tv

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.carousel2.LastSearchRepository
import cz.o2.o2tv.carousel3.SearchFragment
import cz.o2.o2tv.carousel3.SearchFragment2
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.fragments.ChannelGridFragment
import cz.o2.o2tv.fragments.ProgramGridFragment
import cz.o2.o2tv.stub.BackendServer
import cz.o2.o2tv.views.InstantAutoComplete
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Search tab: catalogue carousels, last searches as suggestions, results from the stand-in, the empty and error states, opening a result. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server here and stop
     * ends it.
     */
    private val server: BackendServer = StandIn.start()

    @After
    fun stop() = server.stop()

    /**
     * Returns the fragment currently in the container. Tests compare its type to detect
     * navigation.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    private fun searchTab(): MainActivity {
        val main = Screens.startApp()
        main.findViewById<View>(R.id.action_search).performClick()
        check(Screens.waitFor { shown(main) is SearchFragment })
        return main
    }

    /**
     * Before the adapter has items this gives an empty list, so waits can poll it safely. Items
     * without a type are left out.
     */
    private fun carousels(main: MainActivity) = (main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).adapter as CardAdapter)
        .items.orEmpty().filterIsInstance<Carousel>().filter { it.type != null }

    private fun field(main: MainActivity) = main.findViewById<InstantAutoComplete>(R.id.editText_search)

    /** Types the text into the search field and presses the keyboard's search key; waits for the results screen to settle. */
    private fun search(main: MainActivity, text: String): List<Carousel> {
        field(main).setText(text)
        // Submits through the editor action, as the keyboard's search key does, rather than
        // through a button.
        field(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        check(Screens.waitFor { shown(main) is SearchFragment2 })
        // The result is ignored. If neither results nor a placeholder show within 30 s, the method
        // goes on and returns whatever carousels exist, possibly none.
        Screens.waitFor { carousels(main).isNotEmpty() || listOf(R.id.placeholder_empty_view, R.id.placeholder_error_view).any { main.findViewById<View>(it).isShown } }
        // A fixed 1 s idle lets carousels that arrive after the first one be included.
        Screens.waitFor(1000) { false }
        return carousels(main)
    }

    /** Taps the search field: the drop-down lists what matches the text among the last searches. */
    private fun tapField(main: MainActivity): List<String> {
        // Down and up share one timestamp and the point (1,1), so the field receives an instant
        // tap.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { field(main).dispatchTouchEvent(MotionEvent.obtain(t, t, it, 1f, 1f, 0)) }
        field(main).requestFocus()
        check(Screens.waitFor { field(main).isPopupShowing })
        // Suggestions are read from the drop-down's adapter in its order. The test relies on that
        // order being newest first.
        return (0 until field(main).adapter.count).map { field(main).adapter.getItem(it).toString() }
    }

    /**
     * A depth-first search that returns the first shown TextView whose text matches exactly.
     * Hidden views never match.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun click(main: MainActivity, text: String, root: View = main.findViewById(R.id.recyclerView_carouselLists)) {
        var v = find(root, text)
        // A label often has no click listener itself, so the loop climbs to the nearest ancestor
        // that has one, such as the tile.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        checkNotNull(v) { "no $text\n" + Screens.describe(main) }.performClick()
    }

    @Test
    fun searchTabShowsCatalogueCarousels() {
        val main = searchTab()
        // Waits until the data of each carousel has loaded.
        assertTrue(Screens.waitFor { carousels(main).all { it.extras?.data?.isNotEmpty() == true } })
        // Destructuring takes the first two carousels: the TV lists, then the movie lists.
        val (tv, vod) = carousels(main).map { c -> c.extras!!.data!!.map { (it as Carousel).name } }
        assertEquals(listOf("Kategorie", "Filmy v televizi", "Zmeškané filmy", "Dokumenty"), tv)
        // Signed out: the lists without a data source and the adult list stay hidden.
        assertEquals(listOf("Novinky", "Nejlépe hodnocené"), vod)
        assertTrue(Screens.texts(main.window.decorView).contains("Filmy v televizi"))
    }

    @Test
    fun typingTwoLettersSuggestsFromTheLastThreeSearches() {
        val history = LastSearchRepository.getInstance(AppDatabase.getInstance(Screens.app))
        // Room needs a worker thread. The 2 ms pauses keep the four saves apart, so their order is
        // definite.
        Screens.onWorkerThread { listOf("zprávy", "zpěv", "sport", "tenis").forEach { history.saveSearch(it); Thread.sleep(2) } }
        val main = searchTab()
        // Only the three newest show, newest first, so "zprávy", saved first, is left out.
        assertEquals(listOf("tenis", "sport", "zpěv"), tapField(main))
        // "zp" would match "zprávy" and "zpěv", but only "zpěv" is among the last three, so one
        // suggestion remains.
        field(main).setText("zp")
        assertTrue(Screens.waitFor { field(main).adapter.count == 1 && field(main).isPopupShowing })
        assertEquals("zpěv", field(main).adapter.getItem(0))
        field(main).listSelection = 0
        // Choosing the suggestion fills the field and, as asserted next, runs the search.
        field(main).performCompletion()
        assertTrue(Screens.waitFor { shown(main) is SearchFragment2 && field(main).text.toString() == "zpěv" })
    }

    @Test
    fun submittedSearchShowsChannelsTvAndMoviesFromTheStandIn() {
        // The three carousels come in this order: channels, TV programmes, movies.
        val (channels, tv, movies) = search(searchTab(), "po")
        assertEquals(listOf("sport"), channels.extras!!.data!!.map { (it as ChannelWithLive).channel!!.channelKey })
        val names = tv.extras!!.data!!.map { (it as Program).name }
        // "po" matches "Počasí" but not "Zprávy". The names serve as the failure message.
        assertTrue(names.toString(), "Počasí" in names && "Zprávy" !in names)
        assertEquals(listOf("Poslední vlak"), movies.extras!!.data!!.map { (it as Movie).title })
    }

    @Test
    fun searchIsKeptAmongLastSearchesOnReturnAndAfterRestart() {
        val main = searchTab()
        // The trailing space is asserted away below: the last searches hold "Zprávy".
        search(main, "Zprávy ")
        main.findViewById<View>(R.id.imageView_back).performClick()
        check(Screens.waitFor { shown(main) is SearchFragment })
        assertEquals("Zprávy", tapField(main).first())
        // Finishing and calling searchTab again gives a new MainActivity, so the search must come
        // back from storage.
        main.finish()
        // The newest stays first whatever the tests before this one searched.
        assertEquals("Zprávy", tapField(searchTab()).first())
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyState() {
        val main = searchTab()
        // No match gives no carousels at all, not empty ones.
        assertEquals(emptyList<Carousel>(), search(main, "xyzzy"))
        assertTrue(main.findViewById<View>(R.id.placeholder_empty_view).isShown)
        assertTrue(!main.findViewById<View>(R.id.placeholder_error_view).isShown)
    }

    @Test
    fun failedSearchShowsTheErrorStateAndTryAgainSearchesAgain() {
        val main = searchTab()
        server.stop()
        search(main, "po")
        assertTrue(main.findViewById<View>(R.id.placeholder_error_view).isShown)
        // The server restarts on the port taken from the old URL, so the base URIs stored by
        // StandIn.start still reach it.
        val again = BackendServer.start(java.net.URI(server.baseUrl()).port)
        try {
            // Clicks the "Try again" text itself, looked up only inside the error placeholder.
            find(main.findViewById(R.id.placeholder_error_view), "Try again")!!.performClick()
            // The channel list failed with the first search, so no channel hits this time.
            assertTrue(Screens.describe(main), Screens.waitFor { carousels(main).size == 2 && !main.findViewById<View>(R.id.placeholder_error_view).isShown })
        } finally {
            again.stop()
        }
    }

    @Test
    fun resultOpensProgrammeDetailChannelAndProgrammeGridsAndMovieDetail() {
        val main = searchTab()
        val (channels, programmes) = search(main, "po")
        val programme = programmes.extras!!.data!!.first() as Program
        // A carousel's row is the parent of its title text. Its "more" control is
        // android.R.id.button1 inside that row.
        val row = { carousel: Carousel -> find(main.findViewById(R.id.recyclerView_carouselLists), carousel.name!!)!!.parent as View }
        val more = { carousel: Carousel -> row(carousel).findViewById<View>(android.R.id.button1) }
        // The channel row may show the same live programme: the one tapped is the programmes row's.
        click(main, programme.name!!, row(programmes))
        // Applies the fragment change at once, so the type can be checked without waiting.
        main.supportFragmentManager.executePendingTransactions()
        assertTrue(shown(main) is ProgramDetailFragment2)
        main.onBackPressed()
        check(Screens.waitFor { shown(main) is SearchFragment2 })
        more(channels).performClick()
        val live = (channels.extras!!.data!!.single() as ChannelWithLive).live!!.name!!
        // The channel grid must show the live programme found for the channel.
        assertTrue(Screens.waitFor { shown(main) is ChannelGridFragment && Screens.texts(main.window.decorView).contains(live) })
        main.onBackPressed()
        check(Screens.waitFor { shown(main) is SearchFragment2 })
        more(programmes).performClick()
        assertTrue(Screens.waitFor { shown(main) is ProgramGridFragment })
        main.onBackPressed()
        check(Screens.waitFor { shown(main) is SearchFragment2 })
        // The movies carousel is third. Scrolling makes the RecyclerView bind it, and until then
        // find cannot see its titles.
        main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).scrollToPosition(2)
        Screens.waitFor(500) { false }
        click(main, "Poslední vlak")
        assertTrue(Screens.waitFor { shown(main) is MovieDetailFragment })
    }

    @Test
    fun moviesFoundFollowTheUsersParentalListingAudience() {
        val main = searchTab()
        // "do" shows no movie results while signed out.
        assertTrue(search(main, "do").none { it.type == CarouselType.MOVIES })
        StandIn.login()
        // The field still holds "do", so this repeats the same search after login.
        field(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Screens.waitFor { carousels(main).any { it.type == CarouselType.MOVIES } })
        // After login the last carousel lists "Cesta domů".
        assertEquals(listOf("Cesta domů"), carousels(main).last().extras!!.data!!.map { (it as Movie).title })
    }

    @Test
    fun channelResultAsksForLoginThenPlaysTheChannel() {
        val main = searchTab()
        // The first carousel holds channels, with exactly one hit for "do".
        val channel = search(main, "do")[0].extras!!.data!!.single() as ChannelWithLive
        click(main, channel.live!!.name!!)
        // Tapping a channel while signed out starts LoginActivity for a result instead of the
        // player.
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        StandIn.login()
        // After the session exists, a RESULT_OK from login makes the app start the player.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null)
        val player = shadowOf(main).nextStartedActivity
        assertEquals(O2PlayerActivity::class.java.name, player.component!!.className)
        // The started player intent carries the channel with key "doku" under this extra.
        assertEquals("doku", player.getParcelableExtra<Channel>("channel-93424")!!.channelKey)
    }
}
