package cz.o2.o2tv

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import cz.o2.o2tv.activities.ChromecastActivity
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.browse.player.CustomPlayerFragment
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.cast.CastRouteManager
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.rest.unity.requests.GetMovieDetailRequest
import cz.o2.o2tv.core.services.O2ChromecastService
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.stub.BackendServer
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.utils.PlayerLauncher.ForcePlayer
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.Protocol
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** Casting from the app's start: the device sheet, the control screen, media with its HLS variants, disconnecting. */
@RunWith(RobolectricTestRunner::class)
class ChromecastTest {
    private lateinit var server: BackendServer
    private lateinit var main: MainActivity
    private lateinit var service: ServiceController<O2ChromecastService>
    private val device get() = CastContext.getSharedInstance(main).sessionManager.currentCastSession?.remoteMediaClient

    @Before
    fun start() {
        server = StandIn.start()
        StandIn.login()
        bindService()
        main = Screens.startApp()
        // The process lifecycle is one per JVM and Robolectric keeps it from an earlier test: with the
        // main screen in front the process is started, as on a device (the route discovery follows it).
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The main screen starts the EPG sync; it runs as the system runs it.
        Robolectric.buildService(UpdateEpgService::class.java).create().startCommand(0, 1)
    }

    @After
    fun stop() {
        // The session ends with the test, as the device's would with the app's process.
        CastRouteManager.selectRoute(null)
        server.stop()
    }

    /** Creates the cast service and binds it, as the system does. */
    private fun bindService() {
        val intent = Intent(Screens.app, O2ChromecastService::class.java)
        service = Robolectric.buildService(O2ChromecastService::class.java).create()
        shadowOf(Screens.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
    }

    /** Reads the database off the main thread (Room refuses it), waiting for the EPG sync to store what is read. */
    private fun <T> worker(block: () -> T?): T {
        var result: T? = null
        Screens.waitFor { Thread { result = block() }.apply { start(); join() }; result != null }
        return result!!
    }

    /** Lets the device's clock run, so its progress reports arrive. */
    private fun tick(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The main screen's cast icon opens the device sheet; picking the device connects and opens the control screen. */
    private fun connect(): ChromecastActivity {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_cast))
        val sheet = main.findViewById<RecyclerView>(R.id.recyclerView_remoteDevices)
        val rows = { (0 until sheet.childCount).flatMap { Screens.texts(sheet.getChildAt(it)) } }
        // The sheet lays out its rows on the next frames.
        Screens.waitFor { tick(); rows().size == 3 }
        assertEquals(listOf("Chromecast", "Living room TV", "Off"), rows())
        sheet.getChildAt(1).performClick()
        return Screens.next(main, ChromecastActivity::class.java).also { assertTrue(Screens.waitFor { device != null }) }
    }

    /** Plays through the app's launcher while connected and waits for the device to settle. */
    private fun play(from: Activity = main, launch: () -> Unit): ChromecastActivity {
        launch()
        return Screens.next(from, ChromecastActivity::class.java).also {
            assertTrue("${device?.commands} ${device?.playerState}\n" + Screens.describe(it), Screens.waitFor { device?.playerState.let { it == MediaStatus.PLAYER_STATE_PLAYING || it == MediaStatus.PLAYER_STATE_IDLE } })
            tick()
        }
    }

    private fun loaded() = MediaData.fromJson(device!!.currentItem!!.customData!!)

    private fun icon(screen: ChromecastActivity, id: Int) = shadowOf(screen.findViewById<ImageButton>(id).drawable).createdFromResId

    @Test
    fun pickingTheDeviceConnectsAndOpensTheControlScreen() {
        val screen = connect()
        assertEquals(CastState.CONNECTED, CastContext.getSharedInstance(main).castState)
        assertEquals("Living room TV", screen.findViewById<TextView>(R.id.textView_castDevice).text)
    }

    @Test
    fun playingAChannelLoadsItWithTheMasterPlaylistVariantsAndTitle() {
        connect()
        val channel = worker { ChannelDatabaseRepository.getInstance(AppDatabase.get(main)).getChannel("k1") }
        val programme = worker { ProgramRepository.getInstance(AppDatabase.get(main)).getProgramAt("k1", System.currentTimeMillis()) }
        val screen = play { PlayerLauncher.INSTANCE.launchChannel(main, channel, ForcePlayer.NONE) }
        val master = server.baseUrl() + "stream/live/k1/master.m3u8"
        assertTrue(device!!.commands[0].startsWith("queueLoad $master at "))
        assertEquals(listOf(-1, 2000000, 800000), loaded().availableBitrateList.map { it.value })
        assertEquals(programme.name, device!!.currentItem!!.media!!.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(programme.name, screen.findViewById<TextView>(R.id.textView_title).text)
    }

    @Test
    fun theControlScreenDrivesTheDeviceAndFollowsItsStatus() {
        connect()
        val now = System.currentTimeMillis()
        val past = worker { ProgramRepository.getInstance(AppDatabase.get(main)).getProgramAt("k1", now - 6 * 3600 * 1000L) }
        val screen = play { PlayerLauncher.INSTANCE.launchProgram(main, past, ForcePlayer.NONE, null) }
        screen.findViewById<View>(R.id.mute_button).performClick()
        assertTrue(screen.findViewById<View>(R.id.button_ffwd).isEnabled)
        screen.findViewById<View>(R.id.button_ffwd).performClick()
        tick()
        screen.findViewById<View>(R.id.pause_button).performClick()
        Screens.waitFor { false }
        assertEquals(listOf("queueLoad", "mute", "seek", "pause"), device!!.commands.map { it.substringBefore(' ') })
        assertTrue(screen.findViewById<SeekBar>(R.id.seekBar_staticControls).progress >= 15000)
        assertEquals(R.drawable.ic_cast_volume_off_white, icon(screen, R.id.mute_button))
        assertEquals(R.drawable.ic_cast_play_arrow_white, icon(screen, R.id.pause_button))
    }

    @Test
    fun disconnectReturnsToThePhone() {
        val screen = connect()
        screen.findViewById<View>(R.id.disconnect_button).performClick()
        assertTrue(Screens.waitFor { screen.isFinishing })
        assertEquals(CastState.NOT_CONNECTED, CastContext.getSharedInstance(main).castState)
        PlayerLauncher.INSTANCE.launchStream(main, MediaStream.Companion.createVod(Protocol.HLS, arrayOf(""), "", 0, 0, null, null), ForcePlayer.NONE)
        assertEquals(O2PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Reconnecting: the service of the last session, destroyed since, no longer acts on the device. */
    @Test
    fun afterReconnectingTheEndOfAProgrammeQueuesTheNextOneOnce() {
        // Programmes that ended (none runs over seven hours), cast from the catch-up.
        val now = System.currentTimeMillis()
        val past = { channel: String -> worker { ProgramRepository.getInstance(AppDatabase.get(main)).getProgramAt(channel, now - 8 * 3600 * 1000L) } }
        val first = connect()
        play { PlayerLauncher.INSTANCE.launchProgram(main, past("k1"), ForcePlayer.NONE, null) }
        first.findViewById<View>(R.id.disconnect_button).performClick()
        assertTrue(Screens.waitFor { first.isFinishing })
        // The system destroys the closed screen, then the stopped service it unbound; the next connection gets a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first)
        service.destroy()
        bindService()
        connect()
        val programme = past("k2")
        val screen = play { PlayerLauncher.INSTANCE.launchProgram(main, programme, ForcePlayer.NONE, null) }
        // The seek bar dragged to its end: the programme ends and the next one is queued.
        val bar = screen.findViewById<SeekBar>(R.id.seekBar_staticControls)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width.toFloat(), 0f, 0))
        assertTrue(Screens.waitFor { tick(); device!!.commands.size >= 3 })
        Screens.waitFor(3000) { tick(); false }
        assertEquals(listOf("queueLoad", "seek", "queueLoad"), device!!.commands.map { it.substringBefore(' ') })
        val next = worker { ProgramRepository.getInstance(AppDatabase.get(main)).getProgramAfter("k2", programme.end) }
        assertEquals(next.name, device!!.currentItem!!.media!!.metadata!!.getString(MediaMetadata.KEY_TITLE))
    }

    @Test
    fun aPlaylistThatAnswers404ShowsTheErrorState() {
        connect()
        val stream = MediaStream.Companion.createVod(Protocol.HLS, arrayOf(server.baseUrl() + "stream/missing.m3u8"), "Missing", 60, 0, null, null)
        val screen = play { PlayerLauncher.INSTANCE.launchStream(main, stream, ForcePlayer.NONE) }
        assertEquals(MediaStatus.IDLE_REASON_ERROR, device!!.idleReason)
        assertEquals(listOf(-1), loaded().availableBitrateList.map { it.value })
        assertTrue(!screen.findViewById<View>(R.id.pause_button).isShown && screen.findViewById<View>(R.id.cast_error_button).isShown)
    }

    @Test
    fun aMediaPlaylistIsOfferedOnceBesideItsOwnAddress() {
        connect()
        val url = server.baseUrl() + "stream/vod_movie/1/v1/index.m3u8"
        play { PlayerLauncher.INSTANCE.launchStream(main, MediaStream.Companion.createVod(Protocol.HLS, arrayOf(url), "Movie", 20, 0, null, null), ForcePlayer.NONE) }
        assertEquals(listOf(-1 to url, 0 to url), loaded().availableBitrateList.map { it.value to it.url })
    }

    /** The player's cast icon: picking the device hands the playing movie over at the phone's position and closes the phone player. */
    @Test
    fun thePlayersCastIconHandsTheMovieOverAtItsPosition() {
        // On Wi-Fi, as the phone player pauses off it.
        shadowOf(Screens.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val movie = worker { GetMovieDetailRequest(AppDatabase.get(main).purchasedMovieDao(), 101).execute().body()?.detail }
        PlayerLauncher.INSTANCE.launchMovie(main, movie, false, null, null)
        val player = Screens.next(main, O2PlayerActivity::class.java)
        val exo = { (player.supportFragmentManager.findFragmentById(android.R.id.content) as? CustomPlayerFragment)?.viewModel?.player?.value }
        val menu = player.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(Screens.waitFor { tick(); exo()!!.currentPosition > 5000 && menu.findItem(R.id.action_cast).isVisible })
        menu.performIdentifierAction(R.id.action_cast, 0)
        val sheet = player.findViewById<RecyclerView>(R.id.recyclerView_remoteDevices)
        assertTrue(Screens.waitFor { tick(); sheet.childCount == 3 })
        // Paused, so that the position read here is the one the pick hands on, however long the pick takes.
        exo()!!.pause()
        tick()
        val position = exo()!!.currentPosition
        sheet.getChildAt(1).performClick()
        play(player) { }
        assertTrue(player.isFinishing)
        val master = server.baseUrl() + "stream/vod_movie/101/master.m3u8"
        assertTrue(device!!.commands[0], device!!.commands[0].startsWith("queueLoad $master at ${position / 1000 * 1000} ms"))
    }
}
