/*
 * Shows a scrollable grid of channels against time and keeps it in step with a view model whose
 * live data drive the grid adapter, the group spinner, the date button and the shortcut button.
 * Observers are attached in onViewCreated and removed in onDestroyView, while click listeners and
 * view-model updates are set in onStart and cleared in onStop. The day-change buttons set scrollX
 * to 0 or Integer.MAX_VALUE as markers, and the next successful program load reads them to pick
 * where to scroll. A shortcut action that needs another day waits in pendingAction until a later
 * load applies it.
 */
package cz.o2.o2tv.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.EpgGridAdapter
import cz.o2.o2tv.extensions.applyIfNotNull2
import cz.o2.o2tv.extensions.formatEpgAvailableDate as formatDateOnly
import cz.o2.o2tv.extensions.formatEpgAvailableDate
import cz.o2.o2tv.extensions.withClearTime
import cz.o2.o2tv.extensions.withDecremented
import cz.o2.o2tv.extensions.DateUtilsKt.withEveningTime
import cz.o2.o2tv.extensions.withIncremented
import cz.o2.o2tv.extensions.DateUtilsKt.withMorningTime
import cz.o2.o2tv.extensions.DateUtilsKt.withNextDayMorningTime
import cz.o2.o2tv.app.viewmodel.ProgramController.ShortcutAction
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.ChannelGuideViewModel as ProgramViewModel
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.etn.ChannelWithPrograms
import cz.o2.o2tv.core.models.nangu.ChannelsGroup
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.extensions2.isVisible
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.views.PlaceholderView
import cz.o2.o2tv.views.ScrollGridView
import cz.o2.o2tv.views.skeleton.SkeletonViewItem
import java.util.Calendar
import java.util.Date

class ProgramFragment : BaseToolbarFragment() {
    override val listener: Listener
        get() = dataListener
    /**
     * Runs the base class's listener first, then sets the placeholder texts from L lookups. It
     * needs the view to exist, because requireView throws when there is none.
     */
    private var dataListener: Listener = object : Listener {
        override fun onChanged(code: String, retrySuccess: Boolean) {
            super@ProgramFragment.listener.onChanged(code, retrySuccess)
            requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view).setMessage(L.getString("list.no.items.to.show"))
            requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).setMessage(L.getString("error.loading.data"))
            requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).setActionButtonText(L.getString("button.action.try.again"))
            // Placeholder texts are always refreshed. The recordings are refreshed only when
            // retrySuccess is true.
            if (retrySuccess) {
                viewModel.refreshRecordings()
            }
        }
    }
    override fun isRecorded() = true
    override fun isLive() = true
    override val title: String?
        get() = L.getString("navigation.program.title")
    private lateinit var viewModel: ProgramViewModel
    /**
     * Set to true by the first successful program load; until then scroll events are not forwarded
     * to the view model.
     */
    private var dataLoaded: Boolean = false
    /**
     * Besides holding the last scroll offset, 0 makes the next load scroll to the morning of the
     * current date, Integer.MAX_VALUE makes it scroll to the next day's morning, and any other
     * value is restored as it is.
     */
    private var scrollX: Int = 0
    private var scrollY: Int = 0
    /**
     * Pixel x of the current time, recomputed on each successful load and handed to the grid only
     * when the current date is selected.
     */
    private var verticalLinePosition: Int = 0
    // horizontal offset used to center the scroll target in the grid
    private var gridOffset = 0
    private lateinit var adapter: EpgGridAdapter
    private lateinit var verticalLineView: View
    /**
     * Shortcut action waiting for a load of the right day; applied and cleared by
     * applyPendingAction.
     */
    private var pendingAction: ShortcutAction? = null
    private var resumed = false
    /**
     * Consumed and cleared before the channel is launched when request 4131 returns RESULT_OK.
     */
    private var pendingChannel: Channel? = null
    private var loadingView: SkeletonViewItem? = null
    /**
     * Stays true until a load returns a non-empty list, and is saved and restored with the
     * instance state.
     */
    private var scrollToCurrentTime = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // date picked in the date picker dialog
            requestCode == 11 && resultCode == DatePickerFragment.RESULT_HAS_NEW_DATE -> {
                // The extra is cast to Date before it is passed to selectDay.
                viewModel.selectDay(data?.getSerializableExtra(DatePickerFragment.DATE_EXTRA) as Date)
            }
            resultCode == Activity.RESULT_OK -> {
                // return from the player request
                if (requestCode == 4131) context.applyIfNotNull2(pendingChannel) { ctx, channel ->
                    pendingChannel = null
                    PlayerLauncher.INSTANCE.launchChannel(ctx, channel, null)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Passes the current scroll offsets, the time-line position and gridOffset to the view model's
     * timeSelectedCallback.
     */
    private fun loadVisibleRange() {
        if (dataLoaded) {
            viewModel.timeSelectedCallback.invoke(scrollX, scrollY, verticalLinePosition, gridOffset)
        }
    }

    companion object Factory {

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): Fragment {
            return ProgramFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives view
        // recreation and configuration changes.
        viewModel = ViewModelProviders.of(this)[ProgramViewModel::class.java]

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_epg, menu)
        val updateChannelsMenuItem = menu.findItem(R.id.action_update_channel_groups)
        updateChannelsMenuItem?.let {
            // The update-groups item is shown only to a logged-in user; this runs again each time
            // the menu is invalidated when selectedGroupIndex changes.
            it.isVisible = UserSessionStore.isLoggedIn()
            it.title = L.getString("menu.action.update.channel.groups")
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == R.id.action_update_channel_groups) {
            // Opens the group list on the back stack and still returns the base class's result for
            // the item.
            fragmentable?.replaceFragment(ChannelGroupListFragment.newInstance(), addToBackStack = true)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_program, container, false)
        val button = view.findViewById<Button>(R.id.button_date)
        // Puts the drop-down arrow at the right end of the date button.
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context!!, R.drawable.ic_arrow_drop_down), null)

        return view
    }

    override fun onStart() {
        super.onStart()
        // Each listener set here is cleared in onStop, so no clicks reach the view model while the
        // fragment is stopped.
        requireView().findViewById<Button>(R.id.button_date).setOnClickListener { showDatePicker() }
        requireView().findViewById<Spinner>(R.id.spinner_groups).onItemSelectedListener = viewModel.groupSelectedListener
        requireView().findViewById<Button>(R.id.button_shortcutAction).setOnClickListener { viewModel.shortcutAction.value?.let { requestShortcutAction(it) } }
        // Opens the program detail with its epg id and name; watch position (converted to Int) and
        // play time are null when the program has no pvrProgram.
        adapter.programClickListener = { epgProgram ->
            fragmentable?.let {
                it.replaceFragment(ProgramDetailFragment2.newInstance(
                        epgProgram.epgId,
                        epgProgram.name,
                        epgProgram.pvrProgram?.watchPosition?.toInt(),
                        epgProgram.pvrProgram?.playTime
                ), addToBackStack = true)
            }
        }
        adapter.channelClickListener = { channel ->
            channel?.let {
                // Opens the channel's programs for the view model's current date; a null channel
                // is ignored.
                fragmentable?.replaceFragment(ChannelProgramsFragment.newInstance(it.channelKey, it.name, viewModel.currentDate), addToBackStack = true)
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab_previous_day).setOnClickListener {
            // Integer.MAX_VALUE tells the next load to scroll to the next-day morning of the new
            // date, so the view lands at the end of the earlier day; the button then slides away
            // as hidden.
            viewModel.selectPreviousDays()
            scrollX = Integer.MAX_VALUE
            requireView().findViewById<FloatingActionButton>(R.id.fab_previous_day).let {
                animateFab(it, true, false)
            }
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab_following_day).setOnClickListener {
            // 0 tells the next load to scroll to the morning of the new date.
            viewModel.selectNextDays()
            scrollX = 0
            requireView().findViewById<FloatingActionButton>(R.id.fab_following_day).let {
                animateFab(it, false, false)
            }
        }

        // Paired with stopUpdates in onStop.
        viewModel.startUpdates()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<Button>(R.id.button_date).setOnClickListener(null)
        requireView().findViewById<Spinner>(R.id.spinner_groups).onItemSelectedListener = null
        requireView().findViewById<Button>(R.id.button_shortcutAction).setOnClickListener(null)
        adapter.programClickListener = null
        adapter.channelClickListener = null
        requireView().findViewById<FloatingActionButton>(R.id.fab_previous_day).setOnClickListener(null)
        requireView().findViewById<FloatingActionButton>(R.id.fab_following_day).setOnClickListener(null)

        viewModel.stopUpdates()
    }

    private fun setupGrid() {
        val now = System.currentTimeMillis()
        // The adapter gets the current time when the grid is built; setupGrid runs in
        // onViewCreated, before onStart sets the adapter's listeners.
        adapter = EpgGridAdapter(context!!, now)
        requireView().findViewById<ScrollGridView>(R.id.grid).let {
            it.setCellSize(
                    resources.getDimensionPixelSize(R.dimen.epg_grid_rastr_width),
                    resources.getDimensionPixelSize(R.dimen.epg_grid_rastr_height))
            it.setHeaderSize(
                    resources.getDimensionPixelSize(R.dimen.epg_grid_header_left_width),
                    resources.getDimensionPixelSize(R.dimen.epg_grid_header_top_height)
            )
            // Every scroll stores both offsets and forwards them through loadVisibleRange.
            it.setOnScollChangeListener(object : ScrollGridView.ScrollChangeListener {
                override fun onScrolled(scrollX: Int, scrollY: Int) {
                    this@ProgramFragment.scrollX = scrollX
                    this@ProgramFragment.scrollY = scrollY
                    loadVisibleRange()
                }
            })
            it.forceRenderCellsUnderHeaders = true
            // Inflated once and kept, so updateVerticalLineVisibility can attach it again after
            // removing it from the grid.
            verticalLineView = LayoutInflater.from(context).inflate(R.layout.view_grid_line, it, false)
            it.verticalLineView = verticalLineView
            it.gridAdapter = adapter
            it.mOnHandleButtonForAnotherDayListener = object : ScrollGridView.HandleButtonListener {
                override fun onEdgeOverscroll(isBackward: Boolean, hasOverScrolled: Boolean) {
                    val fab = if (isBackward) requireView().findViewById<FloatingActionButton>(R.id.fab_previous_day)
                    else requireView().findViewById<FloatingActionButton>(R.id.fab_following_day)
                    // Animates only when the button's visibility differs from the overscroll
                    // state, so repeated callbacks with the same state do not restart the
                    // animation. The button is shown only if containsDate accepts the adjacent
                    // day; on the last available date, a forward overscroll passes visible as
                    // false.
                    if (fab.isVisible() != hasOverScrolled) {
                        val date = viewModel.currentDate
                        val incrementedDate =
                            if (isBackward)
                                date.withDecremented(Calendar.DATE, 1)
                            else
                                date.withIncremented(Calendar.DATE, 1)
                        animateFab(fab, isBackward, hasOverScrolled && viewModel.containsDate(incrementedDate))
                    }
                }
            }
        }

        // Screen metrics are left empty when there is no activity, and the width is then 0.
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        // Example: a width of 1080 px and a rastrHeight of 200 give 880, and scrollToTime
        // subtracts half of it, 440, when centering.
        gridOffset = (metrics.widthPixels - requireView().findViewById<ScrollGridView>(R.id.grid).rastrHeight).toInt()
    }

    /**
     * Tints the spinner background light blue; nothing is done when the fragment has no context.
     */
    private fun tintSpinner() {
        context?.let {
            val spinner = requireView().findViewById<Spinner>(R.id.spinner_groups)
            val color = ContextCompat.getColor(it, R.color.lightBlue)
            spinner.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGrid()
        tintSpinner()
        // The skeleton covers the grid from the start until a load succeeds or fails; the loading
        // observer shows it again.
        loadingView = SkeletonViewItem(requireView().findViewById(R.id.grid)).apply {
            setPlaceholder(R.layout.layout_skeleton_program, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            show()
        }
        // The error placeholder's button uses the view model's click listener; it is cleared in
        // onDestroyView.
        requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).setActionButtonOnClickListener(viewModel.clickListener)

        viewModel.channelPrograms.observe(this, object : Resource.ResourceObserver<List<ChannelWithPrograms>>() {
            override fun onEmpty() {
                Log.i("ProgramFragment", "Loading")
            }

            override fun onSuccess(data: List<ChannelWithPrograms>?) {
                Log.i("ProgramFragment", data?.size?.toString() ?: "")
                // Stops any running fling so that it does not override the new position set below.
                requireView().findViewById<ScrollGridView>(R.id.grid).stopScroll()
                adapter.setChannels(data)
                // Converts the current time to pixels using the grid cell width.
                verticalLinePosition = adapter.timeToPixels(requireView().findViewById<ScrollGridView>(R.id.grid).rastrWidth, System.currentTimeMillis())
                dataLoaded = true
                // With scrollX 0 the morning is centered; with Integer.MAX_VALUE the next-day
                // morning is scrolled to without centering; any other value restores the saved
                // offsets.
                if (scrollX == 0) scrollToTime(withMorningTime(viewModel.currentDate).time, true, false)
                else if (scrollX == Integer.MAX_VALUE) scrollToTime(withNextDayMorningTime(viewModel.currentDate).time, false, false)
                else requireView().findViewById<ScrollGridView>(R.id.grid).smoothScrollTo(scrollX, scrollY, false)
                // Reports the range after the new position is set.
                loadVisibleRange()

                // A user selection resets the vertical scroll to the top while keeping the
                // horizontal offset, and the flag is cleared so this happens once.
                if (viewModel.isUserSelected) {
                    viewModel.setUserSelected(false)
                    requireView().findViewById<ScrollGridView>(R.id.grid).scrollTo(requireView().findViewById<ScrollGridView>(R.id.grid).scrollX, 0)
                }

                // Runs after the position chosen above and overrides it; an empty or null list
                // leaves the flag set, so the next load scrolls to now again.
                if (scrollToCurrentTime) {
                    if (!data.isNullOrEmpty()) scrollToCurrentTime = false
                    scrollToTime(System.currentTimeMillis(), true, false)
                }

                // A stored action is applied with onlyProgram false and overrides the earlier
                // scrolls.
                if (pendingAction != null) {
                    applyPendingAction(pendingAction!!, false)
                }

                updateVerticalLineVisibility()
                loadingView?.hide()
                // The empty placeholder is shown only for a non-null empty list; null data hides
                // it.
                requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view).makeVisible(data != null && data.isEmpty())
            }

            override fun onError(code: Int, message: String?) {
                // The toast is shown only when the lookup returns a string.
                L.getString("error.unknown")?.let {
                    Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
                }
                loadingView?.hide()
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(true)
            }
        })

        viewModel.channelGroups.observe(this, object : Resource.ResourceObserver<List<ChannelsGroup>>() {
            override fun onEmpty() {
                // An empty or failed group result gives the spinner an empty adapter.
                updateGroupSpinner(null, null)
            }

            override fun onSuccess(data: List<ChannelsGroup>?) {
                // Fixed groups get translated labels and custom ones their own name; a null label
                // becomes an empty string.
                updateGroupSpinner(data?.map {
                    when (it.type) {
                        ChannelsGroup.GroupType.ALL_CHANNELS -> L.getString("program.all.channels.value")
                        ChannelsGroup.GroupType.O2_TV_CHANNELS -> L.getString("program.o2.tv.channels.value")
                        ChannelsGroup.GroupType.CUSTOM -> it.name
                    } ?: ""
                }, viewModel.selectedGroupIndex.value)
            }

            override fun onError(code: Int, message: String?) {
                updateGroupSpinner(null, null)
            }
        })

        // Negative or null indices are ignored. Dates are compared with equals, so yesterday,
        // today and tomorrow match only when the list's date has exactly the cleared time; any
        // other date is shown with the plain format.
        viewModel.selectedDayIndex.observe(this, Observer {
            if (it != null && it >= 0) {
                val date = viewModel.dates.value?.data?.get(it)
                val today = Date().withClearTime()
                val yesterday = today.withDecremented(Calendar.DATE, 1)
                val tomorrow = today.withIncremented(Calendar.DATE, 1)

                val text = when {
                    date == yesterday -> L.getString("program.yesterday.value")?.let { date.formatEpgAvailableDate(it) }
                    date == today -> L.getString("program.today.value")?.let { date.formatEpgAvailableDate(it) }
                    date == tomorrow -> L.getString("program.tomorrow.value")?.let { date.formatEpgAvailableDate(it) }
                    else -> date?.formatDateOnly()
                }
                requireView().findViewById<Button>(R.id.button_date).text = text
            }
        })

        viewModel.selectedGroupIndex.observe(this, Observer {
            // Rebuild the options menu
            activity?.invalidateOptionsMenu()
            if (it != null) {
                requireView().findViewById<Spinner>(R.id.spinner_groups).setSelection(it)
            }
        })

        // Only true is handled here: it shows the skeleton and hides the error; hiding the
        // skeleton is left to the program observer.
        viewModel.loading.observe(this, Observer {
            if (it != null && it) {
                loadingView?.show()
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(false)
            }
        })

        // A null action leaves the button text null, and any action other than evening or now
        // throws.
        viewModel.shortcutAction.observe(this, Observer {
            requireView().findViewById<Button>(R.id.button_shortcutAction).text = it?.let {
                when (it) {
                    ShortcutAction.SHOW_EVENING -> L.getString("program.evening.button")
                    ShortcutAction.SHOW_CURRENT -> L.getString("program.now.button")
                    else -> throw IllegalStateException("Action $it is not supported")
                }
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs only with saved state; a missing flag key reads as false from the Bundle.
        savedInstanceState?.apply {
            scrollX = this.getInt("SCROLL_X", 0)
            scrollY = this.getInt("SCROLL_Y", 0)
            scrollToCurrentTime = this.getBoolean("SHOULD_SCROLL_TO_CURRENT_TIME")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SCROLL_X", scrollX)
        outState.putInt("SCROLL_Y", scrollY)
        outState.putBoolean("SHOULD_SCROLL_TO_CURRENT_TIME", scrollToCurrentTime)
    }

    override fun onResume() {
        super.onResume()
        // Registered while resumed and unregistered in onPause.
        viewModel.registerStatusReceiver(context!!)
        // The first resume only sets the flag. Every later resume refreshes the recordings.
        if (resumed) {
            viewModel.refreshRecordings()
        } else {
            resumed = true
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.unregisterStatusReceiver(context!!)
    }

    override fun onDestroyView() {
        // Observers are removed because they are bound to the fragment, which outlives its view.
        viewModel.channelGroups.removeObservers(this)
        viewModel.channelPrograms.removeObservers(this)
        viewModel.dates.removeObservers(this)
        viewModel.shortcutAction.removeObservers(this)
        viewModel.selectedDayIndex.removeObservers(this)
        viewModel.selectedGroupIndex.removeObservers(this)
        viewModel.loading.removeObservers(this)

        // Removes the view model's click listener from the placeholder before the view goes away.
        requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).setActionButtonOnClickListener(null)
        loadingView?.hide()

        // A ClassCastException from these lookups is printed and teardown goes on.
        try {
            requireView().findViewById<ScrollGridView>(R.id.grid).gridAdapter = null
            requireView().findViewById<ScrollGridView>(R.id.grid).mOnHandleButtonForAnotherDayListener = null
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called once the fragment itself is destroyed, after its views are gone.
        viewModel.unregisterListeners()
    }

    /**
     * The time line is attached only when isCurrentDateSelected(true) holds; otherwise it is
     * removed by setting null.
     */
    private fun updateVerticalLineVisibility() {
        when {
            viewModel.isCurrentDateSelected(true) -> {
                requireView().findViewById<ScrollGridView>(R.id.grid).verticalLineView = verticalLineView
                requireView().findViewById<ScrollGridView>(R.id.grid).verticalLinePosition = verticalLinePosition
            }
            else -> requireView().findViewById<ScrollGridView>(R.id.grid).verticalLineView = null
        }
    }

    private fun updateGroupSpinner(groups: List<String>?, currentGroup: Int?) {
        // The lambda resets an index past the end to 0: with 3 groups, 5 becomes 0 and 1 stays 1.
        // When the call yields null, the spinner's current position is kept.
        var updatedGroupIndex = currentGroup.applyIfNotNull2(groups?.size) { i, size ->
            if (i >= size) {
                0
            } else {
                i
            }
        } ?: requireView().findViewById<Spinner>(R.id.spinner_groups).selectedItemPosition

        // Null groups give an empty adapter.
        val adapter = ArrayAdapter(requireContext(), R.layout.item_spinner, groups
                ?: listOf())

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_groups).adapter = adapter
        requireView().findViewById<Spinner>(R.id.spinner_groups).setSelection(updatedGroupIndex)
    }

    private fun showDatePicker() {
        // The picker bounds are the latest and earliest loaded dates, or null when no dates are
        // loaded.
        val dates = viewModel.dates.value?.data
        val currentDate = viewModel.currentDate
        val max = dates?.maxBy { it.time }?.time
        val min = dates?.minBy { it.time }?.time
        DatePickerFragment.newInstance(currentDate, max, min)
                .apply {
                    // Request code 11 is the one onActivityResult checks for the picked date.
                    setTargetFragment(this@ProgramFragment, 11)
                }
                .show(requireActivity().supportFragmentManager, DatePickerFragment.TAG)
    }

    private fun requestShortcutAction(action: ShortcutAction) {
        // SHOW_CURRENT checks the current date with true, and any other action checks it with
        // false.
        val isNow = action == ShortcutAction.SHOW_CURRENT
        // If the view can't show the target yet, the action is stored and the current date selected. It
        // is applied by the next successful load of channelPrograms.
        if (viewModel.isCurrentDateSelected(isNow)) {
            applyPendingAction(action)
        } else {
            pendingAction = action
            viewModel.selectCurrentDate(isNow)
        }
    }

    /**
     * Clears pendingAction first so that the action runs once. The button path keeps onlyProgram
     * true, and the load path passes false.
     */
    private fun applyPendingAction(action: ShortcutAction, onlyProgram: Boolean = true) {
        pendingAction = null

        when (action) {
            ShortcutAction.SHOW_EVENING -> scrollToEvening(onlyProgram)
            ShortcutAction.SHOW_CURRENT -> scrollToNow(onlyProgram)
            else -> throw IllegalStateException("Action $action is not supported")
        }
    }

    private fun scrollToEvening(onlyProgram: Boolean) {
        // Centers the evening time of the view model's current date.
        scrollToTime(withEveningTime(viewModel.currentDate).time, true, onlyProgram)
    }

    private fun scrollToNow(onlyProgram: Boolean) {
        scrollToTime(Date().time, true, onlyProgram)
    }

    /**
     * Converts the time to pixels, subtracts half of gridOffset when centering, clamps at 0 and
     * keeps the vertical offset. Example: 3000 px with gridOffset 880 gives 2560.
     */
    private fun scrollToTime(timestamp: Long, center: Boolean, onlyProgram: Boolean) {
        val scrollX = adapter
                .timeToPixels(requireView().findViewById<ScrollGridView>(R.id.grid).rastrWidth, timestamp)
        val offset = if (center) gridOffset / 2 else 0

        requireView().findViewById<ScrollGridView>(R.id.grid).smoothScrollTo(
                (scrollX - offset).coerceAtLeast(0),
                requireView().findViewById<ScrollGridView>(R.id.grid).scrollY,
                onlyProgram)
    }

    fun animateFab(view: FloatingActionButton, isBackward: Boolean, visible: Boolean) {
        // isAction is true when the backward button is shown or the forward button is hidden, and
        // the translation is then positive; otherwise it is negative.
        val isAction = isBackward && visible || !isBackward && !visible
        // The distance is the button width plus the padding dimension; for example 150 + 48 gives
        // ±198 px, set as an absolute translationX.
        val tx = (view.width + resources.getDimensionPixelSize(R.dimen.padding_16dp)) *
                (if (isAction) 1 else -1)
        val animator = ObjectAnimator.ofFloat(view, "translationX", tx.toFloat())
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hiding waits for the end of the animation so that the slide-out stays visible,
                // and the listeners are removed once it has run.
                if (!visible) view.makeVisible(false, View.INVISIBLE)
                animator.removeAllListeners()
            }

            override fun onAnimationStart(animation: Animator) {
                // Showing happens at the start so that the slide-in is visible.
                if (visible) view.makeVisible(true)
            }
        })
        animator.duration = 300
        animator.start()
    }
}
