/*
 * Drives a player overlay screen: it inflates a layout holding a toolbar, a player view, a formats
 * panel with two track lists and a progress bar, then in onViewCreated subscribes to the view
 * model's LiveData so that player, loading, track, stream, finish and processing changes update
 * those views. Track formats are turned into list items, with video always in the left pane and
 * audio and subtitles in the right pane in landscape or appended to the left in portrait, and the
 * lists are rebuilt on orientation and picture-in-picture changes. Views are found through a
 * lazily built id-to-view cache that releasePlayer clears at the end of onDestroyView. The
 * processing flag acts as the panel toggle: the menu item, the toggle button and back press change
 * it, and its observer shows or hides the panel.
 */
package cz.pelvalin.o2.o2tv.player

import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import cz.pelvalin.o2.o2tv.player.m.TrackListAdapter
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.TrackFormats
import cz.pelvalin.o2.o2tv.player.widget.O2TvPlayerView
import java.util.HashMap
import java.util.LinkedList

/**
 * Player fragment open for modification.
 */
open class PlayerFragment : BasePlayerFragment() {

    /**
     * Lazily created by findCachedView. Null lookups are never effectively cached, because
     * getOrPut treats a stored null as absent and searches again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Last value passed as shown to setToolbarAction. updateToolbarButton combines it with the
     * orientation, so it must survive rotation.
     */
    private var toolbarActionShown = false

    /**
     * Routed through the open onMenuItemSelected so subclasses can handle their own items. It is
     * attached in onViewCreated and removed in onDestroyView.
     */
    private val menuItemClickListener = Toolbar.OnMenuItemClickListener { item -> onMenuItemSelected(item) }
    private val navigationClickListener = View.OnClickListener { activity?.finish() }

    companion object {
        /**
         * The keys "stream" and "auto_play" must match whatever code reads these arguments back.
         */
        fun newInstance(stream: MediaStream, autoPlay: Boolean): PlayerFragment {
            return PlayerFragment().also {
                it.arguments = Bundle().apply {
                    putSerializable("stream", stream)
                    putBoolean("auto_play", autoPlay)
                }
            }
        }
    }

    /**
     * Rebuilds the panel from the current trackFormats value without waiting for a new emission.
     * If that value is null, both lists are emptied.
     */
    private fun refreshTracks() {
        populateTracks(viewModel.trackFormats.value)
    }

    /**
     * For example, in landscape with two bitrates, one audio locale and an empty subtitle list,
     * the left pane gets a video header and two video items, and the right pane gets an audio
     * header, one audio item and a subtitles header with no items. In portrait, all of these go
     * into the left list and the right adapter receives null items. A category is skipped only
     * when its list is null; an empty list still adds its header.
     */
    private fun populateTracks(trackFormats: TrackFormats?) {
        val orientation = resources.configuration.orientation
        val leftPaneTrackList = LinkedList<TrackListAdapter.Item>()
        // Null in portrait. This null is the switch that routes audio and subtitle items into the
        // left list below.
        val rightPaneTrackList: LinkedList<TrackListAdapter.Item>? = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LinkedList<TrackListAdapter.Item>() else null

        trackFormats?.videoBitrates?.also { bitrates ->
            // Add video tracks.
            val title = getString(StringRes.videoTitle)
            leftPaneTrackList.add(TrackListAdapter.HeaderItem(title))

            bitrates.forEach {
                leftPaneTrackList.add(TrackListAdapter.VideoItem(it))
            }
        }

        trackFormats?.audioLocales?.also { audioLocales ->
            // Add audio tracks.
            val title = getString(StringRes.audioTitle)
            if (rightPaneTrackList != null) {
                rightPaneTrackList.add(TrackListAdapter.HeaderItem(title))
            } else {
                leftPaneTrackList.add(TrackListAdapter.HeaderItem(title))
            }
            // The safe call yields null when there is no right list, and the elvis then adds the
            // item to the left list instead.
            audioLocales.forEach { value ->
                rightPaneTrackList?.add(TrackListAdapter.AudioItem(value)) ?: leftPaneTrackList.add(TrackListAdapter.AudioItem(value))
            }
        }

        trackFormats?.subtitleLocales?.also { subtitleLocales ->
            // Add subtitle tracks.
            val title = getString(StringRes.subtitlesTitle)
            if (rightPaneTrackList != null) {
                rightPaneTrackList.add(TrackListAdapter.HeaderItem(title))
            } else {
                leftPaneTrackList.add(TrackListAdapter.HeaderItem(title))
            }
            subtitleLocales.forEach { value ->
                rightPaneTrackList?.add(TrackListAdapter.SubtitleItem(value)) ?: leftPaneTrackList.add(TrackListAdapter.SubtitleItem(value))
            }
        }

        (findCachedView(ResourceIds.recyclerView_leftPane) as RecyclerView).apply {
            (adapter as TrackListAdapter).items = leftPaneTrackList
        }
        (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).apply {
            (adapter as TrackListAdapter).items = rightPaneTrackList
        }
    }

    /**
     * The controls are reconfigured even for a null stream. Only a non-null stream sets the title
     * and sets up the controls view; null clears the title.
     */
    private fun observeStream() {
        viewModel.currentStream.observe(this, Observer { mediaStream ->
            (findCachedView(ResourceIds.playerView) as O2TvPlayerView).setControlsByStream(mediaStream)
            if (mediaStream != null) {
                setToolbarTitle(mediaStream.name)
                (findCachedView(ResourceIds.playerView) as O2TvPlayerView).controlsView.setupByStream(mediaStream)
            } else {
                setToolbarTitle(null)
            }
        })
    }

    private fun observeToggle() {
        // Processing true shows the formats panel, hides the formats menu item and hides the
        // player controls. A null value is handled like false.
        viewModel.processing.observe(this, Observer<Boolean> { processing ->
            if (processing != null) {
                setFormatsVisible(processing)
                if (processing) {
                    // Controls are hidden only when the panel opens; closing it leaves their state
                    // as it is.
                    hideControls()
                }
            } else {
                setFormatsVisible(false)
            }
        })
    }

    /**
     * The action button is visible only when it has been marked shown and the device is in
     * landscape; in portrait it is always GONE. This runs from setToolbarAction,
     * onConfigurationChanged and the end of onViewCreated.
     */
    private fun updateToolbarButton() {
        if (toolbarActionShown) {
            val orientation = resources.configuration.orientation
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                val toolbarActionButton = findViewById<Button>(ResourceIds.button_toolbarAction)
                toolbarActionButton.visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE
            }
        } else {
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                val toolbarActionButton = findViewById<Button>(ResourceIds.button_toolbarAction)
                toolbarActionButton.visibility = View.GONE
            }
        }
    }

    private fun setFormatsVisible(visible: Boolean) {
        (findCachedView(ResourceIds.layout_formats) as FrameLayout).visibility = if (visible) View.VISIBLE else View.GONE

        val toolbar = findCachedView(ResourceIds.toolbar) as Toolbar
        // If the inflated menu has no formats item, this is null and the visibility change is
        // skipped.
        val formatsItem = toolbar.menu.findItem(ResourceIds.formatsMenuItem)
        formatsItem?.isVisible = !visible
    }

    /**
     * The !! throws if the toolbar cannot be found, for example when there is no view.
     */
    private fun setToolbarTitle(title: String?) {
        (findCachedView(ResourceIds.toolbar) as Toolbar?)!!.apply {
            val toolbarTitle = findViewById<TextView>(ResourceIds.textView_title)
            toolbarTitle.text = title
        }
    }

    /**
     * Exposed to subclasses. Like setToolbarTitle, it requires the toolbar to be present.
     */
    protected fun setToolbarSubtitle(subtitle: String?) {
        (findCachedView(ResourceIds.toolbar) as Toolbar?)!!.apply {
            val toolbarSubtitle = findViewById<TextView>(ResourceIds.textView_subtitle)
            toolbarSubtitle.text = subtitle
        }
    }

    /**
     * Each non-null argument is applied on its own and each null leaves that property unchanged.
     * For example, setToolbarAction(enabled = false) only disables and dims the button, leaving
     * its text, listener and color as they were.
     */
    protected fun setToolbarAction(
            title: CharSequence? = null,
            listener: View.OnClickListener? = null,
            @ColorInt backgroundColor: Int? = null,
            enabled: Boolean? = null,
            shown: Boolean? = null) {
        title?.also {
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                val toolbarActionButton = findViewById<Button>(ResourceIds.button_toolbarAction)
                toolbarActionButton.text = it
            }
        }
        listener?.also {
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                findViewById<Button>(ResourceIds.button_toolbarAction).setOnClickListener(it)
            }
        }
        backgroundColor?.also {
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                val toolbarActionButton = findViewById<Button>(ResourceIds.button_toolbarAction)
                // Force the action button colors.
                val drawable = toolbarActionButton.background.mutate() as GradientDrawable
                // The background must be a GradientDrawable or the cast throws. The mutated copy
                // keeps the color change from reaching other views that share the drawable's
                // state.
                drawable.setColor(it)
                drawable.invalidateSelf()
            }
        }
        enabled?.also {
            (findCachedView(ResourceIds.toolbar) as Toolbar).apply {
                val toolbarActionButton = findViewById<Button>(ResourceIds.button_toolbarAction)
                toolbarActionButton.isEnabled = it
                // Disabled buttons are dimmed to 60% opacity as a visual cue, since the color is
                // forced separately.
                toolbarActionButton.alpha = if (it) 1.0f else 0.6f
            }
        }
        shown?.also {
            // Stored so that a later rotation can reapply the visibility through
            // updateToolbarButton.
            toolbarActionShown = it
            updateToolbarButton()
        }
    }

    /**
     * Returns null when the player view cannot be found, instead of throwing.
     */
    protected fun hideControls(): Unit? {
        return (findCachedView(ResourceIds.playerView) as O2TvPlayerView?)?.hideControls()
    }

    /**
     * Returns true, meaning the back press was consumed, only when the formats panel is open; in
     * that case it also closes the panel. A null processing value counts as closed.
     */
    open fun onBackPressed(): Boolean {
        return if (viewModel.processing.value == true) {
            viewModel.setProcessing(false)
            true
        } else {
            false
        }
    }

    /**
     * For the formats item, this flips the processing flag (a null flag becomes true), rebuilds
     * the track lists and hides the item. Subclass overrides must call super to keep this
     * behavior. The item!! cannot fail here because a matching itemId implies a non-null item.
     */
    @CallSuper
    open fun onMenuItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == ResourceIds.formatsMenuItem) {
            viewModel.setProcessing(viewModel.processing.value != true)
            refreshTracks()
            item!!.isVisible = false
            true
        } else {
            false
        }
    }

    /**
     * Hook that lets subclasses add views into the extras container. The parent is null if the
     * layout lacks that container.
     */
    open fun onInflateExtras(inflater: LayoutInflater, parent: FrameLayout?) {
        // Do nothing.
    }

    /**
     * Subclasses must call super so that the base menu, which holds the formats item, is still
     * inflated.
     */
    @CallSuper
    open fun inflateToolbarMenu(toolbar: Toolbar) {
        toolbar.inflateMenu(ItemLayoutIds.itemLayout)
    }

    open fun resumePlayback() {
        viewModel.play()
    }

    /**
     * Hiding the controls also hides the toolbar, through the visibility listener set in
     * onViewCreated.
     */
    open fun pausePlayback() {
        viewModel.pause()
        hideControls()
    }

    /**
     * Only clears the view cache, so later lookups search the current view again instead of
     * returning views from a destroyed one.
     */
    override fun releasePlayer() {
        viewCache?.clear()
    }

    /**
     * The first call for an id searches the fragment's root view and stores the result. Before
     * onCreateView returns, or after the view is destroyed, the root view is null and so is the
     * result.
     */
    open fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache.getOrPut(id, { view?.findViewById(id) })
    }

    /**
     * In portrait, the right pane becomes INVISIBLE and the left pane's weight becomes 2; in
     * landscape, the right pane is shown and the left weight is 1. The divider copies the right
     * pane's visibility.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        (findCachedView(ResourceIds.playerView) as O2TvPlayerView?)?.setOrientation(newConfig.orientation)

        (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).visibility =
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.INVISIBLE
        (findCachedView(ResourceIds.recyclerView_leftPane) as RecyclerView).apply {
            (layoutParams as LinearLayout.LayoutParams).weight = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 1.0f else 2.0f
        }
        (findCachedView(ResourceIds.divider_recyclerViews))!!.visibility =
                (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).visibility

        // Must run after the layout change, because populateTracks routes items to panes based on
        // the current orientation.
        refreshTracks()
        updateToolbarButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires a non-null container; the !! throws otherwise. The subclass hooks run on the
        // inflated layout before it is returned.
        return inflater.inflate(FragmentLayoutIds.overlayLayout, container!!, false).also { container ->
            val toolbar = container.findViewById<Toolbar>(ResourceIds.toolbar)
            inflateToolbarMenu(toolbar)

            val extras = container.findViewById<FrameLayout>(ResourceIds.extrasContainer)
            onInflateExtras(inflater, extras)
        }
    }

    /**
     * Each lookup below may refill the cache, so releasePlayer, which clears it, has to come last.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (findCachedView(ResourceIds.playerView) as O2TvPlayerView).let {
            it.player = null
        }
        (findCachedView(ResourceIds.recyclerView_leftPane) as RecyclerView).adapter = null
        (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).adapter = null

        // Remove listeners.
        (findCachedView(ResourceIds.toolbar) as Toolbar).also {
            // Removes the listeners set in onViewCreated so the destroyed toolbar drops them.
            it.setOnMenuItemClickListener(null)
            it.setNavigationOnClickListener(null)
        }

        // Remove observers.
        viewModel.player.removeObservers(this)
        // Observers were registered with the fragment itself as owner, so they stay active across
        // view recreation and must be removed by hand here.
        viewModel.loading.removeObservers(this)
        viewModel.trackFormats.removeObservers(this)
        viewModel.currentStream.removeObservers(this)
        viewModel.streamUnavailable.removeObservers(this)
        viewModel.processing.removeObservers(this)

        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers are registered first, so the view setup below runs with them already in
        // place.
        observePlayer()
        observeLoading()
        observeTracks()
        observeStream()
        observeFinish()
        observeToggle()

        view.findViewById<O2TvPlayerView>(ResourceIds.playerView).let {
            it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            // The toolbar appears and disappears together with the player controls.
            it.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
                view.findViewById<Toolbar>(ResourceIds.toolbar).visibility = visibility
            })
            it.setOrientation(it.resources.configuration.orientation)
            // The view model's analytics receives live stream change events from the player view.
            it.setOnLiveStreamChangedListener(viewModel.analytics)
        }

        // Setup the toolbar.
        (view.findViewById(ResourceIds.toolbar) as Toolbar).setOnMenuItemClickListener(menuItemClickListener)

        // Setup the navigation click listener on the toolbar.
        (view.findViewById(ResourceIds.toolbar) as Toolbar).setNavigationOnClickListener(navigationClickListener)

        // Setup the adapters.
        TrackListAdapter(context!!).apply trackAdapter@{
            // Each pane gets its own adapter but the same three view model listeners, so a
            // selection in either pane reaches the same handler.
            bitrateListener = viewModel.trackSelectionListener
            audioListener = viewModel.audioLanguageListener
            subtitleListener = viewModel.subtitleLanguageListener

            (findCachedView(ResourceIds.recyclerView_leftPane) as RecyclerView).apply {
                (layoutParams as LinearLayout.LayoutParams).weight = if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1.0f else 2.0f
                adapter = this@trackAdapter
            }
        }
        TrackListAdapter(context!!).apply trackAdapter@{
            bitrateListener = viewModel.trackSelectionListener
            audioListener = viewModel.audioLanguageListener
            subtitleListener = viewModel.subtitleLanguageListener

            (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).apply {
                adapter = this@trackAdapter
                // Starts with the same orientation rule as onConfigurationChanged, so the first
                // layout matches a later rotation.
                visibility = if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.INVISIBLE
            }
        }
        (findCachedView(ResourceIds.divider_recyclerViews))!!.visibility =
                (findCachedView(ResourceIds.recyclerView_rightPane) as RecyclerView).visibility

        // Setup the open/close button.
        view.findViewById<ImageButton>(ResourceIds.toggleButton).setOnClickListener {
            // A null processing value counts as closed, so the first tap opens the panel.
            viewModel.setProcessing(viewModel.processing.value != true)
        }

        // Applies the initial action button state for the current orientation.
        updateToolbarButton()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Hide or display the controls while in PiP mode.
        if (isInPictureInPictureMode) {
            // Entering PiP closes the panel, empties both lists and turns off the on-screen
            // controller. Leaving PiP rebuilds the lists from the current formats. If there is no
            // view, the controller step is skipped.
            viewModel.setProcessing(false)
            populateTracks(null)
            (view ?: return).findViewById<O2TvPlayerView>(ResourceIds.playerView)?.useController = false
        } else {
            refreshTracks()
            (view ?: return).findViewById<O2TvPlayerView>(ResourceIds.playerView)?.useController = true
        }
    }

    private fun observeLoading() {
        // A null loading value hides the progress bar just as false does.
        viewModel.loading.observe(this, Observer<Boolean> { loading ->
            (findCachedView(ResourceIds.loadingProgressBar) as ProgressBar).visibility = if (loading == true) View.VISIBLE else View.GONE
        })
    }

    private fun observePlayer() {
        // Forwards every emitted player, including null, to the player view.
        viewModel.player.observe(this, Observer<SimpleExoPlayer?> { player ->
            (findCachedView(ResourceIds.playerView) as O2TvPlayerView).setPlayer(player)
        })
    }

    private fun observeFinish() {
        // Only a true value finishes the host activity; false and null are ignored.
        viewModel.streamUnavailable.observe(this, Observer<Boolean> { unavailable ->
            if (unavailable == true) {
                activity?.finish()
            }
        })
    }

    private fun observeTracks() {
        // Every emission rebuilds both panes, and a null emission clears them.
        viewModel.trackFormats.observe(this, Observer<TrackFormats> { formats ->
            populateTracks(formats)
        })
    }
}
