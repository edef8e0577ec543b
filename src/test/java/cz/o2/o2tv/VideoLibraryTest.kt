/*
 * Tests the Video library against a local BackendServer, with a server started before each test
 * and stopped after it. Taps drives taps by visible text and is shared with other tests. find
 * locates shown text, and click climbs from that text to a clickable ancestor. When given a near
 * text, click first narrows the search to the row holding both texts. shows waits until both the
 * fragment type and every given text are on screen, and on failure prints the screen. openLibrary
 * and openMovie build on these and log in before the app starts.
 */
package cz.o2.o2tv

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.carousel3.SubcategoryFragment
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.fragments.MovieGridFragment
import cz.o2.o2tv.fragments.VideoLibraryFragment
import cz.o2.o2tv.stub.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A user's taps by visible text, shared by the video library and purchase tests. */
object Taps {
    /**
     * A depth-first search that returns the first shown TextView with exactly this text. Hidden
     * views and their text never match.
     */
    fun find(root: View, text: String): View? = when {
        root is TextView && root.isShown && root.text?.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks the text; with [near], the one in the same row as that text. */
    fun click(root: View, text: String, near: String? = null) {
        // The result is ignored. A text that never appears fails below with a message.
        Screens.waitFor { find(root, text) != null }
        var box: View? = near?.let { find(root, it) }
        // Climbs from the near label to its first ancestor that also holds the text. For example,
        // from "Novinky" it climbs to the row that holds that row's "More".
        while (box != null && find(box, text) == null) box = box.parent as? View
        // Without near, or when near is not found, the search covers the whole root.
        var v: View? = find(box ?: root, text) ?: error("no \"$text\" on screen")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // Throws if no ancestor of the text has a click listener.
        v!!.performClick()
    }

    fun screen(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.container)

    /** Waits for the screen of the given type showing the given texts. */
    fun shows(main: MainActivity, type: Class<*>, vararg texts: String) = Screens.waitFor {
        // Both must hold in the same poll: the fragment type and every text shown.
        type.isInstance(screen(main)) && texts.all { find(main.window.decorView, it) != null }
    }.also { if (!it) println(Screens.describe(main)) }

    /** From the app's start, logged in: the Video library tab. */
    fun openLibrary(): MainActivity {
        // Logs in before the app starts, so startup already sees the signed-in session.
        StandIn.login()
        val main = Screens.startApp()
        main.findViewById<View>(R.id.action_video_library).performClick()
        // check throws instead of asserting, so a failed setup is not reported as the tested
        // behaviour.
        check(shows(main, VideoLibraryFragment::class.java, "Novinky"))
        return main
    }

    /** A movie's detail, opened from its tile in the library's first movie carousel. */
    fun openMovie(title: String): MainActivity = openLibrary().also {
        // Clicks the first match for the title in depth-first order on the whole screen.
        click(it.window.decorView, title)
        check(shows(it, MovieDetailFragment::class.java, title, "Related"))
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoLibraryTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = StandIn.start()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun libraryTabShowsCatalogueCarousels() {
        val main = Taps.openLibrary()
        assertTrue(Taps.shows(main, VideoLibraryFragment::class.java, "Žánry", "Komedie", "Drama", "Novinky", "Letní bouře"))
    }

    @Test
    fun genreOpensSubcategoryWithItsCarousels() {
        val main = Taps.openLibrary()
        Taps.click(main.window.decorView, "Komedie")
        assertTrue(Taps.shows(main, SubcategoryFragment::class.java, "Nejlepší komedie", "Kapitán Mráček"))
    }

    @Test
    fun moreOpensMovieGrid() {
        val main = Taps.openLibrary()
        // Picks the "More" of the "Novinky" row, not that of another row.
        Taps.click(main.window.decorView, "More", "Novinky")
        assertTrue(Taps.shows(main, MovieGridFragment::class.java, "Poslední vlak", "Cesta domů"))
    }

    @Test
    fun purchasedMoviesOpenTheirGrid() {
        val main = Taps.openLibrary()
        // The "Moje filmy" row is fourth and only binds once it is scrolled into view.
        main.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).scrollToPosition(3)
        check(Taps.shows(main, VideoLibraryFragment::class.java, "Moje filmy"))
        Taps.click(main.window.decorView, "More", "Moje filmy")
        assertTrue(Taps.shows(main, MovieGridFragment::class.java, "Poslední vlak", "Cesta domů"))
        // The grid lists only the purchased movies, so "Letní bouře" must be absent.
        assertTrue(Taps.find(main.window.decorView, "Letní bouře") == null)
    }

    @Test
    fun slugLinkOpensItsMovieGrid() {
        // A link given to SplashActivity must end at the movie grid named by its last path
        // segment.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://tv.example/filmy/videoteka/nejlepe-hodnocene/"))
        val main = Screens.next(Robolectric.buildActivity(SplashActivity::class.java, link).setup().get(), MainActivity::class.java)
        assertTrue(Taps.shows(main, MovieGridFragment::class.java, "Nejlépe hodnocené", "Kapitán Mráček"))
    }

    @Test
    fun movieDetailShowsRelatedMoviesAndTheirGrid() {
        val main = Taps.openMovie("Letní bouře")
        assertTrue(Taps.shows(main, MovieDetailFragment::class.java, "Buy", "Trailer", "Sousedé", "Kapitán Mráček"))
        Taps.click(main.window.decorView, "Show all")
        assertTrue(Taps.shows(main, MovieGridFragment::class.java, "Sousedé", "Kapitán Mráček"))
        Taps.click(main.window.decorView, "Sousedé")
        assertTrue(Taps.shows(main, MovieDetailFragment::class.java, "Sousedé", "Related"))
    }

    @Test
    fun purchasedMovieOffersPlayAndTrailerStartsThePlayer() {
        val main = Taps.openMovie("Poslední vlak")
        assertTrue(Taps.shows(main, MovieDetailFragment::class.java, "Play", "Trailer"))
        Taps.click(main.window.decorView, "Trailer")
        val player = shadowOf(main).nextStartedActivity
        // Each click queues one started activity. The trailer intent carries movie 101 under this
        // extra.
        assertEquals(101, player.getParcelableExtra<Movie>("movie-trailer_sx42")!!.entityId)
        Taps.click(main.window.decorView, "Play")
        // Play starts a second activity for the same movie, under a different extra.
        assertEquals(101, shadowOf(main).nextStartedActivity.getParcelableExtra<Movie>("movie-awd23")!!.entityId)
    }
}
