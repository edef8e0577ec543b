package cz.o2.o2tv

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.browse.player.CustomPlayerFragment
import cz.o2.o2tv.browse.player.WifiPlaybackFragment
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.managers.CrossWatchManager
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.nangu.requests.GetRecordingsRequest
import cz.o2.o2tv.core.rest.unity.requests.GetMovieDetailRequest
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.fragments.HomeFragment
import cz.o2.o2tv.stub.BackendServer
import cz.o2.o2tv.utils.PlayerLauncher
import cz.pelvalin.o2.o2tv.player.m.TrackListAdapter
import cz.pelvalin.o2.o2tv.player.model.StreamType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJobScheduler
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** The full-screen player opened from the app for each kind of content, on the stand-in's HLS test stream. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerTest.JobQueue::class])
class PlayerTest {
    /** The system's job queue keeps the enqueued work so a test can run it as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class JobQueue : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        public override fun enqueue(job: JobInfo, work: JobWorkItem): Int = super.enqueue(job, work).also { queue += work.intent }

        companion object { val queue = mutableListOf<Intent>() }
    }

    private lateinit var server: BackendServer
    private val db get() = AppDatabase.getInstance(Screens.app)

    @Before
    fun setUp() {
        server = StandIn.start()
        JobQueue.queue.clear()
        network(ConnectivityManager.TYPE_WIFI)
    }

    @After
    fun tearDown() = server.stop()

    private fun network(type: Int) = shadowOf(Screens.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    private fun <T> worker(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Waits with the clock running, so the player's own thread moves on. */
    private fun waitFor(condition: () -> Boolean) = Screens.waitFor(30000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition()
    }

    /** Logged in, guide synced as the main screen starts it, Home shown. */
    private fun start(user: String = "jan", password: String = "heslo123"): MainActivity {
        StandIn.login(user, password)
        Robolectric.buildService(UpdateEpgService::class.java).create().startCommand(0, 1)
        check(Screens.waitFor { worker { runCatching { UpdateEpgService.UpdatePrefs.lastSuccessfulUpdate }.getOrDefault(0) } > 0 })
        return Screens.startApp()
    }

    private fun fragment(activity: O2PlayerActivity) =
        activity.supportFragmentManager.findFragmentById(android.R.id.content) as? CustomPlayerFragment

    private fun exo(activity: O2PlayerActivity): SimpleExoPlayer? = fragment(activity)?.viewModel?.player?.value

    /** Opens the player the launch starts and waits until ExoPlayer has loaded the stand-in's playlists. */
    private fun play(main: MainActivity, launch: () -> Unit): O2PlayerActivity {
        launch()
        val player = Screens.next(main, O2PlayerActivity::class.java)
        check(waitFor { exo(player)?.currentManifest != null }) { Screens.describe(player) + " " + exo(player)?.playerError }
        return player
    }

    private fun uri(player: O2PlayerActivity) = exo(player)!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    private fun title(player: O2PlayerActivity) =
        player.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.textView_title).text.toString()

    private fun programAt(channelKey: String, time: Long) = worker { ProgramRepository.getInstance(db).getProgramAt(channelKey, time)!! }

    private fun movie() = worker { GetMovieDetailRequest(db.purchasedMovieDao(), 101).execute().body()!!.detail!! }

    @Test @org.junit.Ignore("start-over switch in progress")
    fun liveChannelPlaysWithTitleFormatsAndSeekBackToStartOver() {
        val main = start()
        val channel = worker { db.channelDao().allChannels.first { it.channelKey == "k1" } }
        val player = play(main) { PlayerLauncher.INSTANCE.launchChannel(main, channel, null) }
        assertTrue(uri(player), uri(player).endsWith("stream/live/k1/master.m3u8"))
        assertEquals(programAt("k1", System.currentTimeMillis()).name, title(player))

        // The formats panel lists the two bitrates of the stand-in's master playlist and the automatic choice.
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.formatsMenuItem, 0)
        val items = (player.findViewById<RecyclerView>(R.id.recyclerView_leftPane).adapter as TrackListAdapter).items!!
        assertEquals(listOf(800000, 2000000, Int.MAX_VALUE), items.filterIsInstance<TrackListAdapter.VideoItem>().map { it.selectableBitrate.value }.sorted())

        // Five minutes back on the live bar: the player switches to the programme's start-over stream.
        player.findViewById<android.view.View>(R.id.exo_rew_custom).performClick()
        assertTrue(waitFor { fragment(player)!!.viewModel.currentStream.value?.type == StreamType.STARTOVER })
        assertTrue(waitFor { exo(player)?.currentManifest != null })
        assertTrue(uri(player).endsWith("stream/catchup/k1/master.m3u8"))
    }

    @Test
    fun pastProgrammeRecordingMovieAndTrailerPlayTheirStreams() {
        val main = start()
        val past = programAt("k1", System.currentTimeMillis() - 3 * 3600_000L)
        var player = play(main) { PlayerLauncher.INSTANCE.launchProgram(main, past, null, null) }
        assertEquals(StreamType.TIMESHIFT, fragment(player)!!.viewModel.currentStream.value!!.type)
        assertTrue(uri(player).endsWith("stream/catchup/k1/master.m3u8"))
        assertEquals(past.name, title(player))

        val recording = worker { GetRecordingsRequest().execute().body()!!.entities.first { it.startTime < System.currentTimeMillis() } }
        player = play(main) { PlayerLauncher.INSTANCE.launchPvrProgram(main, recording, null, null) }
        assertTrue(uri(player).endsWith("stream/npvr/${recording.pvrProgramId}/master.m3u8"))

        val movie = movie()
        player = play(main) { PlayerLauncher.INSTANCE.launchMovie(main, movie, false, null, null) }
        assertTrue(uri(player).endsWith("stream/vod_movie/101/master.m3u8"))
        assertEquals(movie.title, title(player))

        player = play(main) { PlayerLauncher.INSTANCE.launchMovie(main, movie, true, null, null) }
        assertTrue(uri(player).endsWith("stream/vod_trailer/101/master.m3u8"))
    }

    @Test
    fun pausingAMovieAfterTheThresholdSavesItsWatchPosition() {
        val main = start()
        val player = play(main) { PlayerLauncher.INSTANCE.launchMovie(main, movie(), false, null, null) }
        check(waitFor { exo(player)!!.playbackState == Player.STATE_READY }) { "state ${exo(player)!!.playbackState} ${exo(player)!!.playerError}" }
        // 40 s of playback, then the pause button.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
        player.findViewById<android.view.View>(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick()
        assertTrue(waitFor { JobQueue.queue.isNotEmpty() })
        val service = Robolectric.buildService(CrossWatchManager.CrossWatchJobIntentService::class.java).create().get()
        val work = CrossWatchManager.CrossWatchJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        worker { work.apply { isAccessible = true }.invoke(service, JobQueue.queue.last()) }
        val saved = server.watchPositions("jan")["VOD:101"]!!
        assertTrue("$saved", saved in 30.0..45.0)
    }

    @Test
    fun wifiOnlyRuleOffWifiShowsTheRestrictionDialog() {
        network(ConnectivityManager.TYPE_MOBILE)
        val main = start()
        val channel = worker { db.channelDao().allChannels.first { it.channelKey == "k2" } }
        PlayerLauncher.INSTANCE.launchChannel(main, channel, null)
        val player = Screens.next(main, O2PlayerActivity::class.java)
        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true })
        assertEquals(false, exo(player)!!.playWhenReady)
    }

    @Test
    fun channelTheSessionMayNotWatchShowsTheGateDialog() {
        val main = start("eva", "tajne")
        val channel = worker { db.channelDao().allChannels.first { it.channelKey == "film" } }
        PlayerLauncher.INSTANCE.launchChannel(main, channel, null)
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test @org.junit.Ignore("in progress")
    fun homePreviewOfTheLastPlayedChannelStartsMuted() {
        StandIn.login()
        UserSessionStore.lastPlayedChannel = "k1"
        val main = start()
        val home = main.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        assertTrue(waitFor { (home.childFragmentManager.findFragmentById(R.id.cardView_playerPreview) as? WifiPlaybackFragment)?.viewModel?.player?.value != null })
        val preview = home.childFragmentManager.findFragmentById(R.id.cardView_playerPreview) as WifiPlaybackFragment
        assertEquals(0f, preview.viewModel.player.value!!.volume)
        assertTrue(preview.viewModel.currentStream.value!!.uris[0].endsWith("stream/live/k1/master.m3u8"))
    }
}
