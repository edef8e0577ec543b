/*
 * Each test hands a link to the splash screen, collects every intent the splash started, and
 * rebuilds the main screen from the one aimed at MainActivity. It then checks what that screen
 * puts in its container, or what it starts next. The `started` list links `open` to the
 * assertions, and it always reflects only the last link opened. A server is started when the class
 * is constructed and stopped after each test.
 */
package cz.o2.o2tv

import android.content.Intent
import android.net.Uri
import android.view.View
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.SplashActivity
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.carousel3.SearchFragment
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.PvrProgramDetailFragment
import cz.o2.o2tv.detail.SerialDetailFragment
import cz.o2.o2tv.fragments.ChannelProgramsFragment
import cz.o2.o2tv.fragments.HomeFragment
import cz.o2.o2tv.fragments.MovieGridFragment
import cz.o2.o2tv.fragments.ProgramFragment
import cz.o2.o2tv.fragments.ProgramGridFragment
import cz.o2.o2tv.fragments.RecordingsFragment
import cz.o2.o2tv.fragments.VideoLibraryFragment
import cz.o2.o2tv.views.PlaceholderView
import cz.pelvalin.mobile.langusta.L
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Links the app is opened with land on the screen they name. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server, stopped
     * again in stop().
     */
    private val server = StandIn.start()

    @After
    fun stop() = server.stop()

    /** What the splash screen started for the last link. */
    private var started = listOf<Intent>()

    /** Opens the link as the system hands it to the launcher and returns the main screen it leads to. */
    private fun open(link: String): MainActivity {
        // Clearing the queue first keeps intents left over from an earlier open out of this link's
        // list.
        shadowOf(Screens.app).clearNextStartedActivities()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // The splash may start its next screen only after some work, so this polls until something
        // has started, and fails with the link as the message.
        check(Screens.waitFor { shadowOf(splash).peekNextStartedActivity() != null }) { link }
        // Draining the queue until it returns null keeps every intent this link started, in start
        // order, such as a browser intent next to the main one.
        started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        // single throws unless exactly one started intent targets MainActivity.
        val main = started.single { it.component?.className == MainActivity::class.java.name }
        // Robolectric does not launch started activities itself, so the captured intent is
        // replayed into a new, visible MainActivity.
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().visible().get()
    }

    @Test
    fun linksOpenTheirScreens() {
        StandIn.epgService()
        // The first live epgId is pulled from the raw channel list with a regex, so programme and
        // serial links name an id the server knows; !! fails the test when no channel lists one.
        val epgId = Regex("\"live\":\\{\"epgId\":(\\d+)").find(URL(server.baseUrl() + "unity/api/v1/channels/").readText())!!.groupValues[1]
        mapOf(
            "https://example.com/tv/porad/$epgId/" to ProgramDetailFragment2::class.java,
            "https://example.com/tv/porad/$epgId/prehrat/" to ProgramDetailFragment2::class.java,
            "https://example.com/tv/serial/$epgId/" to SerialDetailFragment::class.java,
            "https://example.com/videoteka/film/101/" to MovieDetailFragment::class.java,
            "https://example.com/tv/nahravky" to RecordingsFragment::class.java,
            "https://example.com/tv/program/" to ProgramFragment::class.java,
            "https://example.com/filmy/videoteka/" to VideoLibraryFragment::class.java,
            "https://example.com/tv/porady/tv-dokumenty/" to ProgramGridFragment::class.java,
            "https://example.com/filmy/videoteka/vod-novinky/" to MovieGridFragment::class.java,
            "https://example.com/nic/" to HomeFragment::class.java,
            "o2tv:epg" to HomeFragment::class.java,
            "o2tv://app/tv/channel/detail?id=k1&name=Jedna&date=2026-01-01" to ChannelProgramsFragment::class.java,
            "o2tv://app/tv/program/detail?id=$epgId" to ProgramDetailFragment2::class.java,
            "o2tv://app/tv/serial/detail?id=$epgId" to SerialDetailFragment::class.java,
            "o2tv://app/tv/pvr/detail?id=$epgId&pvrId=1" to PvrProgramDetailFragment::class.java,
            "o2tv://app/epg" to ProgramFragment::class.java,
            "o2tv://app/vod" to VideoLibraryFragment::class.java,
            "o2tv://app/vod/movie/detail?id=101" to MovieDetailFragment::class.java,
            "o2tv://app/record" to RecordingsFragment::class.java,
            "o2tv://app/search" to SearchFragment::class.java
        ).forEach { (link, screen) ->
            val main = open(link)
            // The container is polled because the main screen may route only after loading, and
            // isInstance also accepts subclasses of the expected fragment.
            assertTrue(link, Screens.waitFor { screen.isInstance(main.supportFragmentManager.findFragmentById(R.id.container)) })
        }
        val main = open("https://example.com/sprava-zarizeni/")
        // This link leaves the container alone; the main screen starts the profile activity
        // instead, read from its own started-activity queue.
        assertEquals(MainProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun unknownMovieLinkShowsTheDetailsError() {
        val main = open("o2tv://app/vod/movie/detail?id=987")
        // The detail fragment loads asynchronously, so the test waits until its error placeholder
        // becomes visible before reading the message.
        assertTrue(Screens.waitFor { main.supportFragmentManager.findFragmentById(R.id.container)?.view?.findViewById<View>(R.id.placeholder_error_view)?.visibility == View.VISIBLE })
        val error = main.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view)
        // The message must equal the localized text for the given key.
        assertEquals(L.getString("error.loading.data"), error.message)
    }

    @Test
    fun webLinkOpensOnlyWhitelistedHosts() {
        val url = server.baseUrl() + "web/help"
        open("o2tv://app/web?url=" + Uri.encode(url))
        // mapNotNull keeps only intents that carry data, so this passes only when the started list
        // holds the server page itself and the main intent has no data.
        assertEquals(listOf(url), started.mapNotNull { it.dataString })
        open("o2tv://app/web?url=" + Uri.encode("https://example.com/web/help"))
        // A size of one means that only the main screen was started for this host, with no intent
        // to show the page.
        assertEquals(1, started.size)
    }

    @Test
    fun refreshLinkSignsInWithItsToken() {
        // A token is first obtained by posting a password grant straight to the server and pulling
        // access_token out of the reply with a regex.
        val token = (URL(server.baseUrl() + "oauth/token").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.write("grant_type=password&username=jan&password=heslo123".toByteArray())
            Regex("\"access_token\":\"([^\"]+)\"").find(inputStream.reader().readText())!!.groupValues[1]
        }
        // The rejected token is tried first; once the valid one signs in, the session would
        // remain, so the order of these checks matters.
        open("o2tv://app/user/refresh?accessToken=nothing")
        assertFalse(UserSessionStore.isLoggedIn())
        open("o2tv://app/user/refresh?accessToken=$token")
        assertTrue(UserSessionStore.isLoggedIn())
    }
}
