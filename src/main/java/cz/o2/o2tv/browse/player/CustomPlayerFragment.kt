/*
 * Extends the base player screen with two bottom sheets, one listing dimensions and one listing
 * remote devices, plus a record toolbar action, a cast menu item, a program description panel and
 * play/pause actions for picture-in-picture. Observers registered in onViewCreated turn
 * PlayerViewModel LiveData into UI updates, and the view model's sheet events open and close the
 * sheets. The sheet behaviors and adapters are lateinit and are only created in onInflateExtras,
 * so toggling, pausing, resuming and back handling all need that call to have run first. Errors
 * reported by the base player reach onError, which either shows a wifi restriction dialog or
 * restarts the current stream. The hosting activity must implement CastCallback, which receives
 * the program and playback position when casting starts.
 */
package cz.o2.o2tv.browse.player

import android.annotation.TargetApi
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.o2.o2tv.player.PlayerFragment
import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.playererror.PlayerReleaseException
import cz.pelvalin.o2.o2tv.player.viewmodel.PlayerViewModel as BasePlayerViewModel
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.player.O2PlayerActivity
import cz.o2.o2tv.adapters.DimensionAdapter
import cz.o2.o2tv.adapters.RemoteDeviceAdapter
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.extensions.NullSafeBlocks
import cz.o2.o2tv.extensions.DateUtilsKt.formatGroupedProgramInfo
import cz.o2.o2tv.core.managers.CrossWatchManager
import cz.o2.o2tv.core.managers.ProgramStreamResolver
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.view.dimension.Dimension
import cz.o2.o2tv.core.models.view.remote.ChromecastDevice
import cz.o2.o2tv.core.models.view.remote.RemoteDevice
import cz.o2.o2tv.app.player.PlayerViewModel
import cz.o2.o2tv.dialogs.MaterialDialogFactory
import cz.o2.o2tv.extensions2.DisplayUtils
import cz.o2.o2tv.extensions2.isVisible
import cz.o2.o2tv.utils.TextFormatter
import java.util.Date

class CustomPlayerFragment : PlayerFragment() {

    /**
     * The cast depends on createViewModel below, which always passes this package's
     * PlayerViewModel class to the base factory; a view model of any other type would make every
     * access throw ClassCastException.
     */
    private val playerViewModel: PlayerViewModel
        get() = viewModel as PlayerViewModel

    /**
     * Stays null until inflateToolbarMenu runs, so updateDimensionsMenu can run earlier without
     * effect on the menu.
     */
    private var dimensionsMenuItem: MenuItem? = null
    private lateinit var dimensionsSheetBehavior: BottomSheetBehavior<View>
    private lateinit var dimensionsAdapter: DimensionAdapter

    /**
     * A peek height of 0 together with the collapsed state keeps the sheet fully off screen until
     * a toggle expands it. Tapping a row passes the chosen dimension to the view model.
     */
    private fun setupDimensionsSheet(view: RecyclerView) {
        dimensionsSheetBehavior = BottomSheetBehavior.from(view)
        dimensionsSheetBehavior.peekHeight = 0
        dimensionsSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        dimensionsAdapter = DimensionAdapter()
        dimensionsAdapter.setItemCallback {
            playerViewModel.selectDimension(it)
        }
        view.adapter = dimensionsAdapter
        view.layoutManager = LinearLayoutManager(context)
    }

    private var castMenuItem: MenuItem? = null
    private lateinit var remoteDevicesSheetBehavior: BottomSheetBehavior<View>
    private lateinit var remoteDevicesAdapter: RemoteDeviceAdapter

    /**
     * Built the same way as the dimensions sheet: hidden at peek height 0, with a tapped device
     * forwarded to the view model.
     */
    private fun setupRemoteDevicesSheet(view: RecyclerView) {
        remoteDevicesSheetBehavior = BottomSheetBehavior.from(view)
        remoteDevicesSheetBehavior.peekHeight = 0
        remoteDevicesSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        remoteDevicesAdapter = RemoteDeviceAdapter()
        remoteDevicesAdapter.setItemCallback {
            playerViewModel.selectRemoteDevice(it)
        }
        view.adapter = remoteDevicesAdapter
        view.layoutManager = LinearLayoutManager(context)
    }

    private fun observeDimensions() {
        // The emitted list is ignored; updateDimensionsMenu reads the current value itself.
        playerViewModel.dimensions2.observe(this, Observer<List<Dimension>> {
            updateDimensionsMenu()
        })
    }

    private fun observePlayerState() {
        playerViewModel.sessionActiveData.observe(this, Observer {
            // Comparing with true maps a null emission to false, so the toolbar action is disabled
            // until the session is known to be active.
            setToolbarAction(enabled = it == true)
        })
        playerViewModel.loadingData.observe(this, Observer {
            setToolbarAction(shown = it == true)
        })
        playerViewModel.hasDurationData.observe(this, Observer {
            // The cast icon is recomputed only when the duration flag changes; a change to the
            // session flag alone does not refresh it.
            updateCastIcon()
        })
        playerViewModel.remoteDevicesSheetEvents.observe(this, Observer {
            toggleRemoteDevicesSheetState()
        })
        playerViewModel.selectedDeviceEvents.observe(this, Observer { device ->
            if (device is ChromecastDevice && callback != null) {
                // Falls back to position 0 when no player exists yet. The null check on callback
                // skips casting while the fragment is detached.
                callback!!.onCastPosition(playerViewModel.player.value?.currentPosition ?: 0)
            }
        })
        playerViewModel.dimensionsSheetEvents.observe(this, Observer {
            toggleDimensionsSheetState()
        })
        playerViewModel.programEvents.observe(this, Observer {
            if (it != null && callback != null) {
                callback!!.onCastProgram(it, playerViewModel.player.value?.currentPosition ?: 0)
            }
        })
        // 1 and 2 are the control types that enterPipAction puts in its intents. pausePlayback()
        // installs type 1 and resumePlayback() installs type 2, so each value handled here swaps
        // the picture-in-picture action to the other one.
        playerViewModel.controlTypeData.observe(this, Observer {
            when (it) {
                1 -> resumePlayback()
                2 -> pausePlayback()
            }
        })
    }

    private fun observeStream() {
        viewModel.currentStream.observe(this, Observer { stream ->
            stream?.let {
                NullSafeBlocks.applyIfNotNull4(
                        it.startTimeMs,
                        L.getString("program.yesterday.value"),
                        L.getString("program.today.value"),
                        L.getString("program.tomorrow.value")
                ) { startTime, dayInWeekYesterday, dayInWeekToday, dayInWeekTomorrow ->
                    // start time is given in seconds
                    setToolbarSubtitle(
                            formatGroupedProgramInfo(
                                    Date(startTime * 1000),
                                    dayInWeekYesterday,
                                    dayInWeekToday,
                                    dayInWeekTomorrow
                            )
                    )
                }
                // A stream without headers or without a description header sets null, which clears
                // both the description text and any earlier value.
                requireView().findViewById<TextView>(R.id.textView_description).text = it.headers?.get("description")
                requireView().findViewById<TextView>(R.id.textView_descriptionTitle).text = it.name
            }
            // Runs on every emission, including a null stream, so the options menu is rebuilt each
            // time the stream changes.
            activity?.invalidateOptionsMenu()
        })
    }

    private fun observePvrProgram() {
        // Only a successful result refreshes the record button; empty and error results leave it
        // as it was.
        playerViewModel.pvrProgramsData.observe(this, object : Resource.ResourceObserver<PvrProgram>() {
            override fun onSuccess(data: PvrProgram?) {
                updateRecordButton()
            }

            override fun onEmpty() {
            }

            override fun onError(status: Int, message: String?) {
            }
        })
    }

    private fun observeRemoteDevices() {
        playerViewModel.remoteDevicesData.observe(this, Observer {
            remoteDevicesAdapter.updateItems(it)
        })
    }

    private fun updateDimensionsMenu() {
        val dimensions = playerViewModel.dimensions2.value
        // The menu item is shown only when at least one dimension exists. When the list is empty
        // the adapter is left untouched and keeps its previous rows.
        if (dimensions?.isNotEmpty() == true) {
            dimensionsMenuItem?.isVisible = true
            dimensionsAdapter.updateItems(dimensions)
        } else {
            dimensionsMenuItem?.isVisible = false
        }
    }

    private fun updateRecordButton() {
        // Does nothing while the fragment has no context. A non-null PVR program means the
        // recording already exists, so the action becomes a red remove button; otherwise it is a
        // default-coloured add button.
        context?.let {
            val pvrProgram = playerViewModel.pvrProgramsData.value?.data
            val icon: CharSequence
            @ColorInt val color: Int
            val listener: View.OnClickListener
            if (pvrProgram != null) {
                icon = TextFormatter.INSTANCE.buildLabel(it, L.getString("detail.remove.record.button"), R.drawable.ic_recorded_white, -1, false)
                color = ContextCompat.getColor(it, R.color.playerActionButtonTypeRed)
                listener = View.OnClickListener {
                    playerViewModel.removeRecording()
                }
            } else {
                icon = TextFormatter.INSTANCE.buildLabel(it, L.getString("detail.record.button"), R.drawable.ic_recorded_white, -1, false)
                color = ContextCompat.getColor(it, R.color.playerActionButtonTypeDefault)
                listener = View.OnClickListener {
                    playerViewModel.addRecording()
                }
            }
            setToolbarAction(
                    title = icon,
                    listener = listener,
                    backgroundColor = color
            )
        }
    }

    private fun updateCastIcon() {
        castMenuItem?.let { item ->
            item.isVisible = playerViewModel.hasDurationData.value == true
            if (item.isVisible) {
                item.icon = ContextCompat.getDrawable(context!!,
                        if (playerViewModel.currentSessionIsActiveData.value == true) {
                            R.drawable.ic_cast_connected_white_24dp
                        } else {
                            R.drawable.ic_cast_white_24dp
                        })
            }
        }
    }

    /**
     * Created lazily by showPlaybackErrorDialog and then kept for the fragment's lifetime.
     */
    private var errorDialog: MaterialDialog? = null

    /**
     * The stream is read before release() so it can be passed to init() afterwards. With no current
     * stream the player is only reset.
     */
    private fun restartStream() {
        val mediaStream = viewModel.currentStream.value
        viewModel.release()
        mediaStream?.let {
            viewModel.init(mediaStream, createStreamSelector(), createCrossWatchManager(), isPlayOnWifiOnly())
        }
    }

    /**
     * Runs only while the play-on-wifi-only setting is on. The dialog is built once and reused,
     * and show() is skipped while it is visible, so repeated errors never stack dialogs. The first
     * listener closes the activity; the other two turn keepPlaying off and resume playback.
     */
    private fun showPlaybackErrorDialog() {
        if (!isPlayOnWifiOnly()) return
        if (errorDialog == null) {
            // context!! throws if the error arrives while the fragment is detached.
            val builder = MaterialDialogFactory.instance.createWifiRestrictionDialog(context!!)
            builder.onNegative(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                    dialog.dismiss()
                    activity?.finish()
                }
            })
            builder.onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                    dialog.dismiss()
                    viewModel.setKeepPlaying(false)
                    viewModel.play()
                }
            })
            builder.onNeutral(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                    dialog.dismiss()
                    // With the preference off, isPlayOnWifiOnly() returns false, so later
                    // release errors return early and show no dialog.
                    Settings.INSTANCE.saveBoolean(R.string.profile_key_play_on_wifi_only, false)
                    viewModel.setKeepPlaying(false)
                    viewModel.play()
                }
            })
            errorDialog = builder.build()
        }
        with(errorDialog!!) {
            if (!isShowing) show()
        }
    }

    override fun isPlayOnWifiOnly(): Boolean {
        // Defaults to true when the preference has never been saved.
        return Settings.INSTANCE.getBoolean(R.string.profile_key_play_on_wifi_only, true)
    }

    override fun isSdOnly(): Boolean {
        // True when the global SD restriction flag is set or the default display is judged SD. A
        // missing activity, window manager or display counts as not SD.
        if (AppPreferences.SdRestriction.isSdRestricted || activity?.windowManager?.defaultDisplay?.let { DisplayUtils.isSd(it) } == true) {
            return true
        }
        return false
    }

    /**
     * An expanded sheet is hidden; any other state expands it. Before expanding, an expanded
     * remote devices sheet is closed through its own toggle: with the remote sheet expanded,
     * toggleRemoteDevicesSheetState takes its expanded branch and hides it, so the two toggles
     * never call each other back.
     */
    private fun toggleDimensionsSheetState() {
        dimensionsSheetBehavior.state = when (dimensionsSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_HIDDEN
            else -> {
                if (remoteDevicesSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    // Raising this sheet first keeps it drawn above the other one while that one
                    // hides.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_dimensions).bringToFront()
                    toggleRemoteDevicesSheetState()
                }
                BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Both RecyclerViews are looked up in the same view tree; invalidating the parent makes it
        // redraw with the new stacking order.
        val view = requireView().findViewById<RecyclerView>(R.id.recyclerView_remoteDevices)
        (view.parent as ViewGroup).invalidate()
    }

    private fun toggleRemoteDevicesSheetState() {
        // Same logic as toggleDimensionsSheetState with the two sheets swapped.
        remoteDevicesSheetBehavior.state = when (remoteDevicesSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> BottomSheetBehavior.STATE_HIDDEN
            else -> {
                if (dimensionsSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView_remoteDevices).bringToFront()
                    toggleDimensionsSheetState()
                }
                BottomSheetBehavior.STATE_EXPANDED
            }
        }
        val view = requireView().findViewById<RecyclerView>(R.id.recyclerView_dimensions)
        (view.parent as ViewGroup).invalidate()
    }

    override fun inflateToolbarMenu(toolbar: Toolbar) {
        super.inflateToolbarMenu(toolbar)
        toolbar.inflateMenu(R.menu.menu_o2_player)
        // Item titles come from L.getString rather than from the menu resource.
        castMenuItem = toolbar.menu.findItem(R.id.action_cast).apply {
            title = L.getString("remote.chromecast.title")
        }
        dimensionsMenuItem = toolbar.menu.findItem(R.id.action_multidimension).apply {
            title = L.getString("detail.program.dimensions.title")
        }

        val descriptionMenuItem = toolbar.menu.findItem(R.id.action_description).apply {
            title = L.getString("menu.action.description")
        }
        // The description item is shown only if the current stream has a non-empty description
        // header; with no stream it stays hidden.
        descriptionMenuItem.isVisible = !playerViewModel.currentStream.value?.headers?.get("description").isNullOrEmpty()
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun enterPipAction(@DrawableRes iconResId: Int, controlTitle: String, controlType: Int, requestCode: Int) {
        with(arrayListOf<RemoteAction>()) {
            // The broadcast carries the action name that onStart registers the media control
            // receiver for, and the control type as an extra. Request codes 1 and 2 match the
            // control types, so the pause and play PendingIntents are kept as separate entries and
            // neither replaces the other.
            val intent = PendingIntent.getBroadcast(context, requestCode, Intent("action_media_control").putExtra("extra_control_type", controlType), 0)
            val icon = Icon.createWithResource(context, iconResId)
            add(RemoteAction(icon, controlTitle, controlTitle, intent))
            (activity as? O2PlayerActivity)?.let {
                it.setPictureInPictureParams(it.createPipParamsBuilder()
                        .setActions(this)
                        .build())
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // On entering picture-in-picture the controls are hidden and a pause action of type 2 is
        // installed, matching a player that is still playing.
        if (isInPictureInPictureMode) {
            hideControls()
            enterPipAction(R.drawable.ic_media_pause_dark, L.getString("player.pip.mode.play") ?: "", 2, 2)
        }
    }

    /**
     * Both sheets are hidden before the base pausePlayback runs.
     */
    override fun pausePlayback() {
        // While paused, the window offers a play icon with control type 1; its broadcast later
        // leads to resumePlayback.
        enterPipAction(R.drawable.ic_play_arrow_white, L.getString("player.pip.mode.pause") ?: "", 1, 1)
        remoteDevicesSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        dimensionsSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        super.pausePlayback()
    }

    override fun resumePlayback() {
        // Mirrors pausePlayback: while playing, the window offers a pause action of type 2.
        enterPipAction(R.drawable.ic_media_pause_dark, L.getString("player.pip.mode.play") ?: "", 2, 2)
        remoteDevicesSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        dimensionsSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        super.resumePlayback()
    }

    override fun onMenuItemSelected(item: MenuItem?): Boolean {
        var result = true
        // Items handled here return true; any other id, including a null item, goes to the base
        // class and returns its result.
        when (item?.itemId) {
            R.id.action_cast -> {
                hideControls()
                playerViewModel.checkRemoteConnection()
            }
            R.id.action_multidimension -> {
                hideControls()
                playerViewModel.toggleDimensions()
            }
            R.id.action_description -> {
                hideControls()
                // The panel is hidden again by its close button or by back.
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_description).visibility = View.VISIBLE
            }
            else -> result = super.onMenuItemSelected(item)
        }
        return result
    }

    override fun <T : BasePlayerViewModel> createViewModel(clazz: Class<T>): BasePlayerViewModel {
        // The clazz argument is ignored, so the base class always receives this package's
        // PlayerViewModel.
        return super.createViewModel(PlayerViewModel::class.java)
    }

    override fun createStreamSelector(): StreamSelector {
        // Needs an attached context; context!! throws otherwise.
        return ProgramStreamResolver(context!!)
    }

    override fun createCrossWatchManager(): CrossWatchManager2 {
        // Built from the application context, so the manager holds no reference to the activity.
        return CrossWatchManager(activity!!.applicationContext)
    }

    override fun onError(throwable: Throwable?) {
        // The base handling always runs first. A release exception leads to the wifi dialog. An
        // ExoPlaybackException whose cause is an invalid HTTP response code or a position behind
        // the live window restarts the stream and shows a toast. All other errors get only the
        // base handling.
        super.onError(throwable)
        when (throwable) {
            is PlayerReleaseException -> showPlaybackErrorDialog()
            is ExoPlaybackException -> {
                if (throwable.cause is HttpDataSource.InvalidResponseCodeException || throwable
                                .cause is BehindLiveWindowException) {
                    restartStream()
                    Toast.makeText(context,
                            L.getString("player.error.unable_to_play_default"),
                            Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity to receive casting requests together with the playback
     * position.
     */
    interface CastCallback {
        fun onCastPosition(startTimeMs: Long)

        fun onCastProgram(program: Program, startTimeMs: Long)
    }

    /**
     * Set in onAttach and cleared in onDetach; the observers read it only after a null check.
     */
    private var callback: CastCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement CastCallback throws IllegalStateException.
        if (context is CastCallback) {
            callback = context
        } else {
            throw IllegalStateException("Activity must implement ${CastCallback::class.java}")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only these four sources are released explicitly here; the other observers stay
        // registered against the fragment's own lifecycle.
        viewModel.currentStream.removeObservers(this)
        playerViewModel.pvrProgramsData.removeObservers(this)
        playerViewModel.loadingData.removeObservers(this)
        playerViewModel.sessionActiveData.removeObservers(this)
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered only between onStart and onStop. Exceptions are printed and
        // swallowed, so a register or unregister failure does not stop the lifecycle call.
        if (playerViewModel.mediaControlReceiver != null) {
            try {
                activity?.registerReceiver(playerViewModel.mediaControlReceiver, IntentFilter("action_media_control"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (playerViewModel.mediaControlReceiver != null) {
            try {
                activity?.unregisterReceiver(playerViewModel.mediaControlReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(requireView()) {
            // The close button only hides the panel; the description text stays set.
            findViewById<ImageButton>(R.id.imageButton_closeDescription).setOnClickListener {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_description).visibility = View.GONE
            }
        }
        // Observers bind here after the base view exists; observePlayerState reads the sheet
        // behaviors, which onInflateExtras has to have created.
        observeStream()
        observePvrProgram()
        observePlayerState()
        observeRemoteDevices()
        observeDimensions()
    }

    override fun onBackPressed(): Boolean {
        // Back closes things in this order: an expanded remote devices sheet, then an expanded
        // dimensions sheet, then a visible description panel. Only when none of them is open does
        // the base class handle it.
        return when {
            remoteDevicesSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                toggleRemoteDevicesSheetState()
                true
            }
            dimensionsSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                toggleDimensionsSheetState()
                true
            }
            requireView().findViewById<ConstraintLayout>(cz.o2.o2tv.R.id.constraintLayout_description).isVisible() -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraintLayout_description).visibility = View.GONE
                true
            }
            else -> super.onBackPressed()
        }
    }

    override fun onInflateExtras(inflater: LayoutInflater, container: FrameLayout?) {
        val inflateView = inflater.inflate(R.layout.layout_custom_player_container, container, false)
        inflateView?.run {
            // The description panel consumes every touch, so touches on it never reach the player
            // underneath.
            findViewById<ConstraintLayout>(cz.o2.o2tv.R.id.constraintLayout_description).setOnTouchListener(TouchConsumer)
            val remoteDevices = findViewById<RecyclerView>(cz.o2.o2tv.R.id.recyclerView_remoteDevices)
            setupRemoteDevicesSheet(remoteDevices)
            val dimensions = findViewById<RecyclerView>(R.id.recyclerView_dimensions)
            setupDimensionsSheet(dimensions)
            container?.addView(inflateView)
        }
    }

    companion object {
        /**
         * Packs the stream as a Serializable under "stream" and the autoplay flag under
         * "auto_play" in the fragment arguments.
         */
        fun newInstance(stream: MediaStream, isAutoPlay: Boolean): CustomPlayerFragment {
            return CustomPlayerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("stream", stream)
                    putBoolean("auto_play", isAutoPlay)
                }
            }
        }
    }
}
