/*
 * Drives a remote-playback control screen. onCreate picks what to play from the launching intent
 * and hands it to a ChromecastViewModel. It then subscribes to the model's live data, so the
 * title, artwork, seek bar, play and volume icons, track lists and dimension sheet follow the
 * model's state. onStart wires the buttons and seek bar to listener objects owned by the model,
 * and onStop detaches them, so input only reaches the model while the screen is started. Each new
 * media data item swaps the seek bar between a live and a static widget and sets hasDuration,
 * which decides whether the seek controls can be shown.
 */
package cz.o2.o2tv.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.makeramen.roundedimageview.RoundedImageView

import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.pelvalin.o2.o2tv.player.model.SelectableValue
import cz.pelvalin.o2.o2tv.player.model.MediaStream as Stream
import cz.pelvalin.o2.o2tv.player.widget.LiveSeekBar
import cz.pelvalin.o2.o2tv.player.widget.PlayerSeekBar
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.BaseActivity
import cz.o2.o2tv.adapters.DimensionAdapter
import cz.o2.o2tv.adapters.TrackAdapter
import cz.o2.o2tv.cast.CastRouteManager
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.model.MediaKind
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.viewmodel.ProgramPlayerViewModel as ChromecastViewModel
import cz.o2.o2tv.extensions.applyIfNotNull
import cz.o2.o2tv.extensions.formatCastTime
import cz.o2.o2tv.extensions.formatToTime
import androidx.core.view.isVisible
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.extensions2.makeVisible

import java.util.Date
import java.util.Formatter
import java.util.LinkedList
import java.util.Locale

class ChromecastActivity : BaseActivity() {

    /**
     * False once media with a non-positive duration arrives; the seek bar and seek-related
     * controls then stay hidden even when playback controls are shown. resetState sets it back to
     * true.
     */
    private var hasDuration = true
    /**
     * Every playback control that updateControlsVisibility shows or hides together; its first
     * entry, the pause button, is also what areControlsVisible reads.
     */
    private lateinit var mControlViews: List<View>
    /**
     * Subset of mControlViews that only makes sense with a known duration; these stay invisible
     * while hasDuration is false.
     */
    private lateinit var mSeekControlViews: List<View>

    private lateinit var mViewModel: ChromecastViewModel

    /**
     * Whichever of the two seek bar widgets matches the current media kind, chosen in
     * setupSeekBar. It is null until the first media data arrives and again after resetState, so
     * every use goes through a safe call.
     */
    private var seekBar: PlayerSeekBar? = null

    /**
     * Kept from onCreateOptionsMenu so dimension updates can toggle the item later. While it is
     * null, updates are skipped, and the menu reads the list itself when it is created.
     */
    private var dimensionsMenuItem: MenuItem? = null

    private lateinit var mDimensionsSheetBehavior: BottomSheetBehavior<*>

    private lateinit var mDimensionsAdapter: DimensionAdapter

    /**
     * Answers for all controls from the first one's visibility, which holds because
     * updateControlsVisibility shows the non-seek controls together. mControlViews must already be
     * set by onCreate.
     */
    private fun areControlsVisible(): Boolean {
        return mControlViews.first().isVisible
    }

    /**
     * Relabels the two max-seek buttons with localized strings when the language changes; the
     * reloadData flag is not used here.
     */
    private val languageListener = object : Listener {
        override fun onChanged(language: String, reloadData: Boolean) {
            findViewById<Button>(R.id.button_ffwd_max).text = L.getString("chromecast.ffwd.max.button")
            findViewById<Button>(R.id.button_rew_max).text = L.getString("chromecast.rew.max.button")
        }
    }

    override fun getLanguageListener() = languageListener

    override fun shouldTrack() = true

    override fun getStreamId(): String = "Chromecast"

    /**
     * Buffer that mFormatter writes into; the two are passed together to Util.getStringForTime for
     * the seek-position label.
     */
    private val timeBuilder = StringBuilder()
    private val mFormatter = Formatter(timeBuilder, Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cast_base)
        title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.player_toolbar))
        applyLayout(resources.configuration)

        // Setup views
        val dimensionsView = findViewById<RecyclerView>(R.id.recyclerView_dimensions)
        // Runs early because it initializes the lateinit sheet behavior and adapter, which
        // onBackPressed, toggleDimensionsSheet and updateDimensionsMenu all read.
        setupDimensionsSheet(dimensionsView)
        mSeekControlViews = listOf(findViewById<ImageButton>(R.id.button_rew),
            findViewById<ImageButton>(R.id.button_ffwd),
            findViewById<Button>(R.id.button_rew_max),
            findViewById<Button>(R.id.button_ffwd_max),
            findViewById<TextView>(R.id.textView_timeLeft),
            findViewById<TextView>(R.id.textView_timePassed))
        mControlViews = listOf(findViewById<ImageButton>(R.id.pause_button),
            findViewById<ImageButton>(R.id.mute_button),
            findViewById<ImageButton>(R.id.button_rew),
            findViewById<ImageButton>(R.id.button_ffwd),
            findViewById<Button>(R.id.button_rew_max),
            findViewById<Button>(R.id.button_ffwd_max),
            findViewById<TextView>(R.id.textView_timeLeft),
            findViewById<TextView>(R.id.textView_timePassed),
            findViewById<TextView>(R.id.textView_subtitle),
            findViewById<TextView>(R.id.textView_title),
            findViewById<RoundedImageView>(R.id.imageView_logo))

        // The model is obtained and connected before playback is requested and before any observer
        // or pane is set up, because all of those reference it.
        mViewModel = ViewModelProviders.of(this).get(ChromecastViewModel::class.java)
        mViewModel.connect()

        // Null when the extra is absent, so the model can tell "no start position" apart from
        // position 0.
        val startPositionMs = if (intent.hasExtra("watch-position-23dq")) {
            intent.getLongExtra("watch-position-23dq", 0)
        } else {
            null
        }
        when {
            // Only the first matching extra in this order is used. If none is present, as when
            // launched through Launcher.start, no new playback is requested. The !! calls assume a
            // present key holds a value of the expected type.
            intent.hasExtra("stream-83q3") -> mViewModel.playStream(intent.getSerializableExtra("stream-83q3") as Stream)
            intent.hasExtra("program-s82") -> mViewModel.playProgram(
                intent.getParcelableExtra<Program>("program-s82")!!,
                startPositionMs)
            intent.hasExtra("channel-93424") -> mViewModel.playChannel(intent.getParcelableExtra<Channel>("channel-93424")!!)
            intent.hasExtra("movie-awd23") -> mViewModel.playMovie(
                intent.getParcelableExtra<Movie>("movie-awd23")!!,
                startPositionMs)
            intent.hasExtra("movie-trailer_sx42") -> mViewModel.playTrailer(intent.getParcelableExtra<Movie>("movie-trailer_sx42")!!)
            intent.hasExtra("pvr-program-n26a") -> mViewModel.playPvrProgram(
                intent.getParcelableExtra<PvrProgram>("pvr-program-n26a")!!,
                startPositionMs)
        }

        // Runs before the observers so updateTrackLists, called when media data arrives, finds a
        // TrackAdapter on both panes to cast to.
        setupTrackPanes()

        observeMediaData()
        observePosition()
        observePlaybackState()
        observeProgramEvents()
        observeVolume()
        observeCastState()
        observeDimensions()
    }

    override fun onStart() {
        super.onStart()

        // Listeners are attached here and cleared in onStop, so taps only reach the model while
        // the screen is started.
        findViewById<ImageButton>(R.id.pause_button).setOnClickListener(mViewModel.startClickListenerProperty)
        findViewById<ImageButton>(R.id.cast_button).setOnClickListener(mViewModel.castDevicesClickListener)
        findViewById<ImageButton>(R.id.cast_error_button).setOnClickListener(mViewModel.retryClickListener)
        findViewById<ImageButton>(R.id.mute_button).setOnClickListener(mViewModel.stopClickListenerProperty)
        findViewById<ImageButton>(R.id.disconnect_button).setOnClickListener(mViewModel.castStopClickListener)
        findViewById<ImageButton>(R.id.button_rew).setOnClickListener(mViewModel.rewindClickListenerProperty)
        findViewById<Button>(R.id.button_rew_max).setOnClickListener(mViewModel.forwardClickListenerProperty)
        findViewById<ImageButton>(R.id.button_ffwd).setOnClickListener(mViewModel.castClickListenerProperty)
        findViewById<Button>(R.id.button_ffwd_max).setOnClickListener(mViewModel.settingsClickListenerProperty)
        seekBar?.setOnSeekBarChangeListener(mViewModel.seekBarListenerProperty)
        // Called once right away so the device label is correct before the first route change.
        CastRouteManager.instance.addListener(this::onDevicesUpdateListener)
        onDevicesUpdateListener()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies constraints for the new orientation and rebuilds the menu so item visibility
        // is computed again.
        applyLayout(newConfig)
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cast_settings, menu)

        menu?.findItem(R.id.action_settings)?.let {
            val formatPanel = findViewById<FrameLayout>(R.id.layout_formats)
            // Hidden while the formats panel is showing; showFormatsPanel invalidates the menu, so
            // this is checked again on every change.
            it.isVisible = !formatPanel.isVisible
            it.title = L.getString("profile.settings")
        }
        dimensionsMenuItem = menu?.findItem(R.id.action_multidimension)?.apply {
            title = L.getString("detail.program.dimensions.title")
            // Shown only for a non-empty dimension list; an empty list, or no value yet, hides it.
            isVisible = !mViewModel.dimensionsLiveData.value.isNullOrEmpty()
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_multidimension -> {
                mViewModel.clearCollapse()
                true
            }
            R.id.action_settings -> {
                showFormatsPanel(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun finish() {
        // Detaches the seek bar before the activity closes, including when a CastDevicesEvent
        // calls finish.
        resetState()
        super.finish()
    }

    /**
     * Puts the screen's own state back to its start: no seek bar chosen, duration assumed.
     */
    private fun resetState() {
        seekBar?.setOnSeekBarChangeListener(null)
        seekBar = null
        hasDuration = true
    }

    override fun onBackPressed() {
        // An expanded dimension sheet takes the first back press and is closed; only otherwise
        // does back leave the screen.
        if (mDimensionsSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            toggleDimensionsSheet()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.dimensionsLiveData.removeObservers(this)
        mViewModel.eventLiveData.removeObservers(this)
        mViewModel.streamLiveData.removeObservers(this)
    }

    override fun onStop() {
        findViewById<ImageButton>(R.id.pause_button).setOnClickListener(null)
        findViewById<ImageButton>(R.id.cast_button).setOnClickListener(null)
        findViewById<ImageButton>(R.id.cast_error_button).setOnClickListener(null)
        findViewById<ImageButton>(R.id.mute_button).setOnClickListener(null)
        findViewById<ImageButton>(R.id.disconnect_button).setOnClickListener(null)
        findViewById<ImageButton>(R.id.button_rew).setOnClickListener(null)
        findViewById<Button>(R.id.button_rew_max).setOnClickListener(null)
        findViewById<ImageButton>(R.id.button_ffwd).setOnClickListener(null)
        findViewById<Button>(R.id.button_ffwd_max).setOnClickListener(null)
        seekBar?.setOnSeekBarChangeListener(null)
        CastRouteManager.instance.removeListener(this::onDevicesUpdateListener)
        super.onStop()
    }

    private fun observeCastState() {
        // Each cast flag drives the enabled state of one seek button. A null value counts as
        // false, so the button is dimmed and disabled.
        mViewModel.castLoading.observe(this, Observer {
            setControlEnabled(findViewById<ImageButton>(R.id.button_rew), it ?: false)
        })
        mViewModel.castError.observe(this, Observer {
            setControlEnabled(findViewById<Button>(R.id.button_rew_max), it ?: false)
        })
        mViewModel.castConnected.observe(this, Observer {
            setControlEnabled(findViewById<ImageButton>(R.id.button_ffwd), it ?: false)
        })
        mViewModel.castAvailable.observe(this, Observer {
            setControlEnabled(findViewById<Button>(R.id.button_ffwd_max), it ?: false)
        })
    }

    private fun observeVolume() {

        // True shows the volume-off icon; false or null shows volume-up.
        mViewModel.connectingState.observe(this, Observer {
            findViewById<ImageButton>(R.id.mute_button).setImageDrawable(ContextCompat.getDrawable(
                this,
                if (it == true) R.drawable.ic_cast_volume_off_white else R.drawable.ic_cast_volume_up_white))
        })
    }

    private fun observePlaybackState() {

        // Only the values 2 and 3 count as settled. Value 3 alone swaps in the play icon, while
        // either value hides the loading spinner and shows the controls. Any other value shows the
        // spinner and hides every control while keeping its layout space.
        mViewModel.position.observe(this, Observer {
            it?.let {
                findViewById<ImageButton>(R.id.pause_button).setImageDrawable(ContextCompat.getDrawable(
                    this,
                    if (it == 3) R.drawable.ic_cast_play_arrow_white else R.drawable.ic_cast_pause_white))

                val isFinished = it == 2 || it == 3
                // Buffering
                findViewById<ProgressBar>(R.id.progresssBar_loading).makeVisible(!isFinished)
                updateControlsVisibility(isFinished)
                // Needs both a settled state and a known duration; for example, state 2 with
                // duration 0 keeps the seek bar hidden.
                seekBar?.makeVisible(isFinished && hasDuration)
            }
        })
    }

    private fun observePosition() {

        mViewModel.timeProgress.observe(this, Observer {
            it?.let {
                val (positionMs, durationMs) = it
                // Skipped while the user is pressing the bar, so model updates don't fight the
                // thumb; the time labels below still update.
                if (seekBar?.isPressed == false) {
                    seekBar?.max = durationMs.toInt()
                    seekBar?.progress = positionMs.toInt()
                }

                (seekBar as? LiveSeekBar)?.let {
                    val timeFromMs = mViewModel.mediaData.value?.startTimeMs
                    val now = timeFromMs?.let { System.currentTimeMillis() - it } ?: 0L
                    val nowInt = now.toInt()
                    it.secondaryProgress = nowInt
                    it.maxProgressWithStartOver = nowInt - 3 * 60 * 1000
                    it.invalidate()
                }
                findViewById<TextView>(R.id.textView_timePassed).text = Date(positionMs).formatCastTime(true)
                // Remaining time is clamped at zero, so a position of 70 s against a duration of
                // 60 s shows 0 rather than a negative time.
                findViewById<TextView>(R.id.textView_timeLeft).text = Date((durationMs - positionMs).coerceAtLeast(0L)).formatCastTime(false)
            }
        })

        mViewModel.seekPositionProperty.observe(this, Observer {
            it?.let {
                // Label shown beside the seek bar, built from the model's seek position in
                // milliseconds.
                seekBar?.setCurrentPositionProgressText(Util.getStringForTime(timeBuilder, mFormatter, it.toLong()))
            }
        })
    }

    private fun observeDimensions() {
        mViewModel.dimensionsLiveData.observe(this, Observer {
            updateDimensionsMenu()
        })
    }

    private fun observeProgramEvents() {
        mViewModel.eventLiveData.observe(this, Observer { event ->
            when (event) {
                is ChromecastViewModel.Event.CastDevicesEvent -> finish()
                is ChromecastViewModel.Event.CastStopEvent -> showFormatsPanel(false)
            }
        })
        mViewModel.collapseEvent.observe(this, Observer { toggleDimensionsSheet() })
        // Switching programme keeps the current playback position: the first element of
        // timeProgress is passed as the start, or null if no progress is known yet.
        mViewModel.selectedProgramEvent.observe(this, Observer { program ->
            program?.let { mViewModel.playProgram(it, mViewModel.timeProgress.value?.first) }
        })
    }

    private fun observeMediaData() {
        mViewModel.mediaData.observe(this, MediaDataObserver())
    }

    private fun onDevicesUpdateListener() {
        // Shows the active route's name, or a fixed fallback text when no route is active.
        findViewById<TextView>(R.id.textView_castDevice).text = CastRouteManager.instance.activeRoute?.name ?: "NOT CONNECTED"
    }

    // Update the menu item regarding dimensions visibility and data.
    private fun updateDimensionsMenu() {
        // A null or empty list only hides the menu item and leaves the adapter's items as they
        // were.
        mViewModel.dimensionsLiveData.value?.takeIf { it.isNotEmpty() }?.let {
            dimensionsMenuItem?.isVisible = true

            mDimensionsAdapter.updateItems(it)
        } ?: run {
            dimensionsMenuItem?.isVisible = false
        }
    }

    /**
     * Rebuilds both track panes from the model. Video bitrates always go to the left list, and the
     * one equal by value to the current bitrate is marked selected. In landscape the audio and
     * subtitle sections go to a separate right list. In portrait secondaryList is null, so they
     * follow the video section in the left list.
     */
    private fun updateTrackLists() {
        val config = resources.configuration
        val orientation = config.orientation
        val primaryList = LinkedList<TrackAdapter.TrackItem>()
        val secondaryList = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinkedList<TrackAdapter.TrackItem>() else null
        mViewModel.mediaData.value?.availableBitrateList?.let {
            primaryList.add(TrackAdapter.HeaderItem(getString(R.string.formats_video)))
            val currentBitrate = mViewModel.mediaData.value?.currentBitrate
            for (bitrate in it) {
                val selected = currentBitrate != null && bitrate.value == currentBitrate
                primaryList.add(TrackAdapter.VideoTrackItem(SelectableValue(bitrate, selected)))
            }
        }

        mViewModel.bitrates.value?.let {
            val header = getString(R.string.formats_audio)
            // When secondaryList is null, the safe call yields null and the elvis branch adds to
            // primaryList instead. When the list exists, add returns true, so the elvis branch
            // never runs as well.
            secondaryList?.add(TrackAdapter.HeaderItem(header))
                ?: primaryList.add(TrackAdapter.HeaderItem(header))

            for (track in it) {
                // Audio and subtitle entries are always created unselected.
                secondaryList?.add(TrackAdapter.AudioTrackItem(SelectableValue(track, false)))
                    ?: primaryList.add(TrackAdapter.AudioTrackItem(SelectableValue(track, false)))
            }
        }

        mViewModel.tracks.value?.let {
            val header = getString(R.string.formats_subtitles)
            secondaryList?.add(TrackAdapter.HeaderItem(header))
                ?: primaryList.add(TrackAdapter.HeaderItem(header))

            for (track in it) {
                secondaryList?.add(TrackAdapter.SubtitleTrackItem(SelectableValue(track, false)))
                    ?: primaryList.add(TrackAdapter.SubtitleTrackItem(SelectableValue(track, false)))
            }
        }
        val primaryListView = findViewById<RecyclerView>(R.id.recyclerView_leftPane)
        (primaryListView.adapter as TrackAdapter).items = primaryList
        // In portrait the right pane receives null items; setupTrackPanes has already made it
        // INVISIBLE there.
        val secondaryListView = findViewById<RecyclerView>(R.id.recyclerView_rightPane)

        (secondaryListView.adapter as TrackAdapter).items = secondaryList
    }

    /**
     * Called for every media data change. Detaches the listener from the previous seek bar before
     * picking the next, so the model stops hearing from a widget that is now hidden. Live and
     * start-over media get the LiveSeekBar; any other kind, including null, gets the static one.
     */
    private fun setupSeekBar(streamType: MediaKind?, duration: Long) {
        hasDuration = duration > 0

        findViewById<LiveSeekBar>(R.id.seekBar_dynamicControls).makeVisible(false)
        findViewById<PlayerSeekBar>(R.id.seekBar_staticControls).makeVisible(false)

        // Clear previous...
        seekBar?.setOnSeekBarChangeListener(null)

        seekBar = when (streamType) {
            MediaKind.LIVESTREAM, MediaKind.STARTOVER -> findViewById<LiveSeekBar>(R.id.seekBar_dynamicControls)
            else -> findViewById<PlayerSeekBar>(R.id.seekBar_staticControls)
        }

        // Shown only if the controls are currently visible and the duration is positive; otherwise
        // the playback-state observer can show it later.
        seekBar?.makeVisible(seekBar != null && areControlsVisible() && hasDuration)

        seekBar?.setOnSeekBarChangeListener(mViewModel.seekBarListenerProperty)
    }

    /**
     * Applies one MediaData item to the header views, then rebuilds the track lists and the seek
     * bar, since kind and duration can change with each item. A null value is ignored.
     */
    inner class MediaDataObserver : Observer<MediaData> {
        override fun onChanged(media: MediaData?) {
            media?.let {
                findViewById<TextView>(R.id.textView_title).text = media.title

                // The time range is appended only when both start and end are set. For example,
                // subtitle "News" with those times reads "News • start-end", each time rendered by
                // formatToTime.
                applyIfNotNull(media.startTimeMs, media.endTimeMs) { startTime, endTime ->
                    val subtitle = String.format("%s \u2022 %s-%s", media.subtitle, Date(startTime).formatToTime(), Date(endTime).formatToTime())
                    findViewById<TextView>(R.id.textView_subtitle).text = subtitle
                }

                (media.extras["image_uri"] as String?)?.let {
                    // The same image URI feeds the logo and, blurred, the background; without a
                    // URI both keep their previous images.
                    findViewById<RoundedImageView>(R.id.imageView_logo).loadImage(it)
                    val background = findViewById<ImageView>(R.id.imageView_background)
                    background.loadImage(it, RequestOptions().transform(BlurTransformation()))
                }
                updateTrackLists()
                setupSeekBar(media.type, media.durationMs)
            }
        }
    }

    /**
     * Swaps constraint sets instead of inflating a new layout. It copies the constraints of the
     * landscape or portrait layout and applies them to the existing root layout, so view
     * references and listeners stay in place.
     */
    private fun applyLayout(configuration: Configuration?) {
        val set = ConstraintSet().apply {
            clone(this@ChromecastActivity,
                if (configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) R.layout.activity_cast_double_pane
                else R.layout.activity_cast)
        }
        set.applyTo(findViewById<ConstraintLayout>(R.id.root_layout))
    }

    private fun setControlEnabled(view: View, enabled: Boolean) {
        with(view) {
            // Disabled controls are shown at 30% opacity as well as not accepting input.
            alpha = if (enabled) 1.0f else 0.3f
            isEnabled = enabled
        }
    }

    private fun showFormatsPanel(show: Boolean) {
        with(findViewById<View>(R.id.layout_formats)) {
            makeVisible(show)
        }
        // Rebuilds the menu so the settings item hides while the panel is open and comes back when
        // it closes.
        invalidateOptionsMenu()
    }

    private fun toggleDimensionsSheet() {
        // Expanded goes to hidden; any other state, including the initial collapsed one, goes to
        // expanded.
        mDimensionsSheetBehavior.state =
            if (mDimensionsSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_HIDDEN else BottomSheetBehavior.STATE_EXPANDED

        (findViewById<RecyclerView>(R.id.recyclerView_dimensions).parent as ViewGroup).invalidate()
    }

    /**
     * With isFinished false, every control becomes INVISIBLE rather than gone, keeping its space
     * so the layout does not jump.
     */
    private fun updateControlsVisibility(isFinished: Boolean) {
        mControlViews.forEach {
            if (isFinished) {
                if (hasDuration || !mSeekControlViews.contains(it)) {
                    it.makeVisible(true)
                } else {
                    it.makeVisible(false, View.INVISIBLE)
                }
            } else {
                // Hide them.
                it.makeVisible(false, View.INVISIBLE)
            }
        }
    }

    /**
     * Both panes get a TrackAdapter tied to the model's bitrate callback. In landscape the left
     * pane's weight is 1, so the two panes share the width. In portrait the weight is 2, and the
     * right pane and the divider are INVISIBLE.
     */
    private fun setupTrackPanes() {
        findViewById<RecyclerView>(R.id.recyclerView_leftPane).apply {
            adapter = TrackAdapter(this@ChromecastActivity).apply {
                bitrateCallback = mViewModel.bitrateCallbackProperty
            }
            (layoutParams as LinearLayout.LayoutParams).weight =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1f else 2f
        }

        findViewById<RecyclerView>(R.id.recyclerView_rightPane).apply {
            adapter = TrackAdapter(this@ChromecastActivity).apply {
                bitrateCallback = mViewModel.bitrateCallbackProperty
            }
            visibility =
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.INVISIBLE
        }

        findViewById<View>(R.id.divider_recyclerViews).visibility =
            findViewById<RecyclerView>(R.id.recyclerView_rightPane).visibility
    }

    private fun setupDimensionsSheet(dimensionsView: RecyclerView) {
        mDimensionsSheetBehavior = BottomSheetBehavior.from(dimensionsView).apply {
            // A peek height of zero makes the collapsed state show nothing, so the sheet is either
            // fully open or out of sight.
            peekHeight = 0
            state = BottomSheetBehavior.STATE_COLLAPSED
        }
        mDimensionsAdapter = DimensionAdapter().apply {
            // A tapped dimension is passed straight to the model.
            setItemCallback { mViewModel.selectDimension(it) }
        }
        dimensionsView.apply {
            adapter = mDimensionsAdapter
            layoutManager = LinearLayoutManager(this@ChromecastActivity)
        }
    }

    companion object Launcher {
        /**
         * Starts the screen with no extras, so onCreate requests no new playback and the screen
         * reflects whatever the model already holds.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ChromecastActivity::class.java))
        }
    }
}
