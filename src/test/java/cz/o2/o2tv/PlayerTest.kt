package cz.o2.o2tv

import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import cz.o2.o2tv.activities.MainActivity
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.browse.player.CustomPlayerFragment
import cz.o2.o2tv.browse.player.WifiPlaybackFragment
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.managers.CrossWatchManager
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.rest.nangu.requests.GetRecordingsRequest
import cz.o2.o2tv.core.rest.unity.requests.GetMovieDetailRequest
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.fragments.HomeFragment
import cz.o2.o2tv.stub.BackendServer
import cz.o2.o2tv.utils.PlayerLauncher
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.o2.o2tv.player.m.TrackListAdapter
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.Protocol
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

/** The full-screen player opened from the app for each kind of content, on the stand-in's HLS test stream. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var server: BackendServer
    private val db get() = AppDatabase.getInstance(Screens.app)

    @Before
    fun setUp() {
        server = StandIn.start()
        network(ConnectivityManager.TYPE_WIFI)
    }

    @After
    fun tearDown() = server.stop()

    private fun network(type: Int) = shadowOf(Screens.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    /** Waits with the clock running, so the player's own thread moves on. */
    private fun waitFor(condition: () -> Boolean) = Screens.waitWithClock(condition = condition)

    /** Logged in, guide synced as the main screen starts it, Home shown. */
    private fun start(user: String = "jan", password: String = "heslo123"): MainActivity {
        StandIn.login(user, password)
        Robolectric.buildService(UpdateEpgService::class.java).create().startCommand(0, 1)
        check(Screens.waitFor { Screens.onWorkerThread { UpdateEpgService.UpdatePrefs.lastSuccessfulUpdate } > 0 })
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

    /** Taps the shown view with the text under the root, looked up again on each try, as a user would (its nearest clickable parent takes the tap). */
    private fun tap(root: () -> View?, text: String) {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view: View? = null
        check(waitFor { view = root()?.let(::find); view != null }) { "no $text shown" }
        while (!view!!.hasOnClickListeners()) view = view!!.parent as View
        view!!.performClick()
    }

    private fun uri(player: O2PlayerActivity) = exo(player)!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    private fun title(player: O2PlayerActivity) =
        player.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.textView_title).text.toString()

    private fun programAt(channelKey: String, time: Long) = Screens.onWorkerThread { ProgramRepository.getInstance(db).getProgramAt(channelKey, time)!! }

    private fun movie() = Screens.onWorkerThread { GetMovieDetailRequest(db.purchasedMovieDao(), 101).execute().body()!!.detail!! }

    @Test
    fun liveChannelPlaysWithTitleFormatsAndSeekBackToStartOver() {
        val main = start()
        // A tile of Home's live row, of a channel whose programme started over five minutes ago (seeking back then reaches start-over).
        val now = System.currentTimeMillis()
        val key = listOf("k1", "k2", "film", "doku").first { now - programAt(it, now).start > 360_000 }
        val player = play(main) {
            // The live row shows three tiles at a time: it is swiped to the channel's tile, as a user would (another tile may show the same
            // title). The row may be bound again meanwhile, so the tile is looked up on each try.
            tap({
                val live = homeItems(main).filterIsInstance<Carousel>().singleOrNull { it.name == "Živě" }
                val at = live?.extras?.data.orEmpty().indexOfFirst { (it as? ChannelWithLive)?.channel?.channelKey == key }
                val tiles = homeRow(main) { it is Carousel && it.name == "Živě" }.findViewById<RecyclerView>(android.R.id.list)
                tiles.takeIf { at >= 0 }?.apply { scrollToPosition(at) }?.findViewHolderForAdapterPosition(at)?.itemView
            }, programAt(key, now).name)
        }
        assertTrue(uri(player), uri(player).endsWith("stream/live/$key/master.m3u8"))
        assertEquals(programAt(key, System.currentTimeMillis()).name, title(player))

        // Touching the live bar pauses; let go without moving the thumb, playback goes on. The bar's touch handling puts the
        // thumb on the touched pixel (over a minute of the six-hour bar each), so the bar's own tracking calls stand for the touch.
        val bar = player.findViewById<View>(R.id.controls_dynamic).findViewById<SeekBar>(R.id.exo_seek_bar)
        ReflectionHelpers.callInstanceMethod<Unit>(bar, "onStartTrackingTouch")
        assertEquals(false, exo(player)!!.playWhenReady)
        ReflectionHelpers.callInstanceMethod<Unit>(bar, "onStopTrackingTouch")
        assertEquals(true, exo(player)!!.playWhenReady)

        // The formats panel lists the two bitrates of the stand-in's master playlist and the automatic choice.
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.formatsMenuItem, 0)
        val list = player.findViewById<RecyclerView>(R.id.recyclerView_leftPane)
        val items = (list.adapter as TrackListAdapter).items!!
        assertEquals(listOf(800000, 2000000, Int.MAX_VALUE), items.filterIsInstance<TrackListAdapter.VideoItem>().map { it.selectableBitrate.value }.sorted())
        // Then its sound languages, the first one chosen, and its subtitles, off at first.
        val audio = items.filterIsInstance<TrackListAdapter.AudioItem>().map { it.selectableLocale }
        val subtitles = items.filterIsInstance<TrackListAdapter.SubtitleItem>().map { it.selectableLocale }
        assertEquals(listOf("cs" to true, "en" to false), audio.map { it.value.language to it.isSelected })
        assertEquals(listOf("" to true, "cs" to false), subtitles.map { it.value.language to it.isSelected })
        // Tapping English sound and Czech subtitles chooses them.
        listOf(items.indexOfFirst { (it as? TrackListAdapter.AudioItem)?.selectableLocale === audio[1] },
            items.indexOfFirst { (it as? TrackListAdapter.SubtitleItem)?.selectableLocale === subtitles[1] }).forEach { i ->
            list.scrollToPosition(i)
            assertTrue(waitFor { list.findViewHolderForAdapterPosition(i)?.itemView?.performClick() == true })
        }
        assertTrue(waitFor { fragment(player)!!.viewModel.trackFormats.value!!.let { f ->
            f.audioLocales!!.single { it.isSelected }.value.language == "en" && f.subtitleLocales!!.single { it.isSelected }.value.language == "cs" } })
        // ExoPlayer renders the Czech subtitles (no sound decoder runs under Robolectric, so only the choice shows for sound).
        assertTrue("cs" in exo(player)!!.currentTrackSelections.all.map { (it as? ExoTrackSelection)?.selectedFormat?.language })

        // The toolbar's record button records the running programme at the stand-in.
        val record = player.findViewById<View>(R.id.button_toolbarAction)
        assertTrue(waitFor { record.hasOnClickListeners() })
        record.performClick()
        JobWork.run()
        assertTrue(programAt(key, System.currentTimeMillis()).epgId in server.recordings("jan"))

        // Five minutes back on the live bar: the player switches to the programme's start-over stream.
        player.findViewById<View>(R.id.controls_dynamic).findViewById<View>(R.id.exo_rew_custom).performClick()
        assertTrue(waitFor { fragment(player)!!.viewModel.currentStream.value?.type == StreamType.STARTOVER })
        assertTrue(waitFor { exo(player)?.currentManifest != null })
        assertTrue(uri(player).endsWith("stream/catchup/$key/master.m3u8"))

        // Leaving the app (home key) puts the player in picture-in-picture, as the profile setting allows unless turned off.
        shadowOf(player.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(player)
        assertTrue(player.isInPictureInPictureMode)
    }

    @Test
    fun homePreviewPlaysTheLastPlayedChannelMuted() {
        UserSessionStore.lastPlayedChannel = "k1"
        val home = start().supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        val preview = { home.childFragmentManager.findFragmentById(R.id.cardView_playerPreview) as WifiPlaybackFragment }
        assertTrue(waitFor { preview().viewModel.player.value?.currentManifest != null })
        val exo = preview().viewModel.player.value!!
        assertTrue(exo.currentMediaItem!!.playbackProperties!!.uri.toString().endsWith("stream/live/k1/master.m3u8"))
        // It starts muted: a silent player that its view model reports muted.
        assertEquals(0f, exo.volume)
        assertEquals(true, preview().viewModel.muted.value)
    }

    @Test
    fun pastProgrammeRecordingMovieAndTrailerPlayTheirStreams() {
        val main = start()
        // The programme before the live one: three hours back can still be on air at night.
        val past = programAt("k1", programAt("k1", System.currentTimeMillis()).start - 1)
        var player = play(main) { PlayerLauncher.INSTANCE.launchProgram(main, past, null, null) }
        assertEquals(StreamType.TIMESHIFT, fragment(player)!!.viewModel.currentStream.value!!.type)
        assertTrue(uri(player).endsWith("stream/catchup/k1/master.m3u8"))
        assertEquals(past.name, title(player))
        // The description overlay from the toolbar menu.
        player.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_description, 0)
        assertTrue(player.findViewById<View>(R.id.constraintLayout_description).isShown)
        assertEquals(past.name, player.findViewById<TextView>(R.id.textView_descriptionTitle).text.toString())
        // At its end the channel's next programme follows.
        val next = programAt("k1", past.end)
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); Thread.sleep(20) }
        assertTrue(waitFor { title(player) == next.name })

        val recording = Screens.onWorkerThread { GetRecordingsRequest().execute().body()!!.entities.first { it.startTime < System.currentTimeMillis() } }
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
    fun endedProgrammeInItsCatchUpWindowPlaysFromItsDetail() {
        val main = start()
        // The second of Home's history row: a programme of channel 2 two days ago, not recorded; the channel's time shift keeps it a week.
        val detail = UserSteps.openFromHome(main, "Rozkoukané", 1)
        val play = { UserSteps.find(detail.requireView(), Button::class.java) { it.text == "Play" } }
        check(waitFor { play()?.isEnabled == true }) { Screens.describe(main) }
        val player = play(main) { play()!!.performClick() }
        assertEquals(StreamType.TIMESHIFT, fragment(player)!!.viewModel.currentStream.value!!.type)
        assertTrue(uri(player).endsWith("stream/catchup/k2/master.m3u8"))
    }

    @Test
    fun dimensionsSheetListsTheProgrammesDimensionsAndPlaysThePickedOne() {
        val main = start()
        // Yesterday's 7:00 programme of channel 2 also ran on the documentary channel: the stand-in's multi programme.
        val at = LocalDate.now().minusDays(1).atTime(7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val programme = programAt("k2", at)
        val player = play(main) { PlayerLauncher.INSTANCE.launchProgram(main, programme, null, null) }
        assertTrue(uri(player).endsWith("stream/catchup/k2/master.m3u8"))
        // The toolbar's dimensions item opens the sheet: its header, then both programmes, the playing one checked.
        val toolbar = player.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(waitFor { toolbar.menu.findItem(R.id.action_multidimension).isVisible })
        toolbar.menu.performIdentifierAction(R.id.action_multidimension, 0)
        val sheet = player.findViewById<RecyclerView>(R.id.recyclerView_dimensions)
        assertTrue(waitFor { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED && sheet.childCount == 3 })
        val rows = (0 until 3).map { sheet.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(L.getString("detail.program.dimensions.title"), programme.name, programAt("doku", at).name), rows.map { Screens.texts(it).first() })
        assertEquals(listOf(true, false), rows.drop(1).map { it.findViewById<View>(R.id.imageView_checkbox).isShown })
        // Picking the other one plays its channel's stream.
        rows[2].performClick()
        assertTrue(waitFor { exo(player)?.currentManifest != null && uri(player).endsWith("stream/catchup/doku/master.m3u8") })
    }

    @Test
    fun pausingAMovieAfterTheThresholdSavesItsWatchPosition() {
        val main = start()
        val player = play(main) { PlayerLauncher.INSTANCE.launchMovie(main, movie(), false, null, null) }
        check(waitFor { exo(player)!!.playbackState == Player.STATE_READY }) { "state ${exo(player)!!.playbackState} ${exo(player)!!.playerError}" }
        // 40 s of playback, then the pause button.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(20) }
        player.findViewById<View>(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick()
        assertTrue(waitFor { CrossWatchManager.CrossWatchJobIntentService::class.java.name in JobWork.run() })
        val saved = server.watchPositions("jan")["VOD:101"]!!
        assertTrue("$saved", saved in 30.0..45.0)
        // Playback analytics: the start of the title went to the analytics service.
        assertTrue(FirebaseAnalytics.getInstance(Screens.app).loggedEvents.any { it.first == "vod_start" && it.second?.getString("entity_id") == "101" })
    }

    @Test
    fun streamFailsOverToItsNextAddressAndIsRetriedWhenNoneLoads() {
        val main = start()
        val uris = arrayOf(server.baseUrl() + "stream/gone.m3u8", server.baseUrl() + "stream/vod_movie/101/master.m3u8")
        var player = play(main) { PlayerLauncher.INSTANCE.launchStream(main, MediaStream.Companion.createVod(Protocol.HLS, uris, "Film", 60, 0, null, null), null) }
        assertEquals(uris[1], uri(player))

        PlayerLauncher.INSTANCE.launchStream(main, MediaStream.Companion.createVod(Protocol.HLS, uris.copyOf(1), "Film", 60, 0, null, null), null)
        player = Screens.next(main, O2PlayerActivity::class.java)
        val first = exo(player)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == L.getString("player.error.unable_to_play_default") })
        assertTrue(exo(player) != null && exo(player) !== first)
    }

    @Test
    fun wifiOnlyRuleOffWifiShowsTheRestrictionDialog() {
        network(ConnectivityManager.TYPE_MOBILE)
        val main = start()
        val channel = Screens.onWorkerThread { db.channelDao().allChannels.first { it.channelKey == "k2" } }
        PlayerLauncher.INSTANCE.launchChannel(main, channel, null)
        val player = Screens.next(main, O2PlayerActivity::class.java)
        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true })
        assertEquals(L.getString("player.dialog.wifirestriction.title"), (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text.toString())
        assertEquals(false, exo(player)!!.playWhenReady)
    }

    @Test
    fun channelTheSessionMayNotWatchShowsTheGateDialog() {
        val main = start("eva", "tajne")
        val channel = Screens.onWorkerThread { db.channelDao().allChannels.first { it.channelKey == "film" } }
        PlayerLauncher.INSTANCE.launchChannel(main, channel, null)
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
