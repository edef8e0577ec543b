/*
 * Shows the signed-in user's recordings in two tabs, one for available and one for planned
 * recordings, and a bar showing how much recording time is used and how much is left. The view
 * model supplies the data and a flag that chooses the layout: list adapters when it is true,
 * carousel adapters when it is not. Changing that flag rebuilds both adapters and reloads both
 * tabs. Both adapters report selection changes to one callback, which opens, retitles or closes an
 * action mode for deleting recordings with an undo snackbar. Selections and scroll positions are
 * stored in the view model's savedParcelables on pause and put back each time a tab receives
 * items.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.PvrProgramCarouselAdapter
import cz.o2.o2tv.adapters.PvrProgramListAdapter
import cz.o2.o2tv.adapter.SelectableAdapter
import cz.o2.o2tv.config.PluralFormatter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.extensions.applyIfNotNull2
import cz.o2.o2tv.extensions.withClearTime
import cz.o2.o2tv.extensions.withDecremented
import cz.o2.o2tv.viewmodel.RecordingsViewModel
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.nangu.RecordingsInfo
import cz.o2.o2tv.dialogs.SnackbarHelper
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.TwoTabsGridFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.PvrProgramDetailFragment
import cz.o2.o2tv.utils.UrlOpener
import cz.o2.o2tv.views.PlaceholderView
import cz.o2.o2tv.views.RecyclerViewWithEmpty
import cz.o2.o2tv.views.skeleton.SkeletonLoader
import org.jetbrains.anko.bundleOf
import kotlinx.android.synthetic.main.fragment_recordings.*
import java.util.Calendar
import java.util.Date

open class RecordingsFragment : TwoTabsGridFragment() {
    /**
     * Looks the id up in the current fragment view on every call, and returns null once the view
     * is gone.
     */
    override fun findCachedView(id: Int): View? = view?.findViewById(id)

    private lateinit var mViewModel: RecordingsViewModel

    /**
     * Both adapter fields are lateinit and are first set by createAdapters or
     * createSelectableAdapters from the recordingsEnabled observer, so the action mode, selection
     * and removal code must only run after that observer has fired.
     */
    private lateinit var mAvailableRecordingsAdapter: SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>
    private lateinit var mFutureRecordingsAdapter: SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>

    /**
     * Stays false until the first onResume, so only later resumes refresh the recordings.
     */
    private var wasResumed: Boolean = false

    private var snackbar: Snackbar? = null

    private var actionMode: ActionMode? = null
    /**
     * Turns on selection in both adapters while the mode is open, and turns it off and clears both
     * selections when the mode ends.
     */
    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mAvailableRecordingsAdapter.isSelectionEnabled = true
            mFutureRecordingsAdapter.isSelectionEnabled = true

            mode.menuInflater.inflate(R.menu.menu_recordings_action_mode, menu)
            // Menu titles come from the localisation store instead of the menu resource.
            menu.findItem(R.id.action_remove_items)?.title = L.getString("recordings.remove.all.selected")

            menu.findItem(R.id.action_select_all)?.title = L.getString("recordings.action.select.all")
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            mAvailableRecordingsAdapter.isSelectionEnabled = false
            mFutureRecordingsAdapter.isSelectionEnabled = false

            clearSelections()

            actionMode = null
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_remove_items -> {
                    removeSelectedItems()
                    // Finishing the mode clears both selections through onDestroyActionMode, which
                    // is why removeSelectedItems copies the selected sets first.
                    mode.finish()
                    true
                }
                R.id.action_select_all -> {
                    selectAll()
                    true
                }
                else -> false
            }
        }

        // Returns false because the menu set up in onCreateActionMode never changes afterwards.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
    }

    private val recordingListener = object : PvrProgramCarouselAdapter.OnPvrProgramClickListener {
        override fun onPvrProgramClick(program: PvrProgram) {
            onRecordingPressed(program)
        }
    }

    /**
     * Both adapters call this on every selection change. With no action mode it starts one titled
     * with the combined count of both tabs. With an open mode it updates the count, and it
     * finishes the mode once the count drops to zero.
     */
    private val selectionTitleUpdater: () -> Unit = {
        val selectedSize = mAvailableRecordingsAdapter.selectedItems.size + mFutureRecordingsAdapter.selectedItems.size

        if (actionMode != null) {
            if (selectedSize != 0) {
                actionMode!!.title = L.getString("recordings.selected.amount.placeholder", selectedSize)
            } else {
                actionMode!!.finish()
            }
        } else {
            val actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(actionModeCallback)
            actionMode?.title = L.getString("recordings.selected.amount.placeholder", selectedSize)
            this.actionMode = actionMode
        }
    }

    /**
     * Clears both adapters and closes any open action mode, then drops the reference so the next
     * selection starts a new mode.
     */
    private fun clearSelections() {
        mAvailableRecordingsAdapter.clearSelection()
        mFutureRecordingsAdapter.clearSelection()

        actionMode?.finish()
        actionMode = null
    }

    private val languageListener: Listener = object : Listener {
        override fun onChanged(language: String, isCurrent: Boolean) {
            // Forwards the change to the listener of the parent class first. Only the current
            // language refreshes the tab titles through the pager adapter and rewrites the
            // placeholder texts.
            super@RecordingsFragment.listener.onChanged(language, isCurrent)
            if (isCurrent) {
                pager?.adapter?.notifyDataSetChanged()
                updatePlaceholders()
            }
        }
    }

    private fun updatePlaceholders() {
        // The content shows only when the user is logged in and has at least one recording
        // channel; a null channel list counts as none. Otherwise the placeholder is shown, with a
        // login button when logged out or a support-page button with upsell text when logged in
        // without channels.
        applyIfNotNull2(
                UserSessionStore.isLoggedIn(),
                UserSessionStore.pvrRecordingChannels?.isNotEmpty() ?: false
        ) { loggedIn, hasRecordings ->
            val willShow = loggedIn and hasRecordings
            pager.makeVisible(willShow)
            linearLayout_footer.makeVisible(willShow)

            placeholder_error_view.makeVisible(!willShow)
            tab_layout.makeVisible(willShow)

            placeholder_error_view.apply {
                if (!loggedIn) {
                    setMessage(L.getString("recordings.requiring.login"))
                    setActionButtonText(L.getString("login.credentials.login.button"))
                    setActionButtonVisibility(true)
                    setActionButtonOnClickListener(View.OnClickListener {
                        activity?.let { LoginActivity.Companion.launch(it) }
                    })
                } else if (!hasRecordings) {
                    setActionButtonOnClickListener(View.OnClickListener {
                        activity?.let {
                            UrlOpener.INSTANCE.openSupportPage(it)
                        }
                    })
                    val upsellPart = L.getString("detail.user.note.upsell.placeholder.action.upsell")
                    setMessage(
                            L.getString("detail.user.note.upsell.placeholder", upsellPart)
                    )
                    setActionButtonText(L.getString("recordings.action.order.button"))
                    setActionButtonVisibility(true)
                } else {
                    // Both conditions hold here, and the placeholder is hidden anyway, but its
                    // button is turned off too.
                    setActionButtonVisibility(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        mViewModel = ViewModelProviders.of(this).get(RecordingsViewModel::class.java)
        // Run on every creation, since the view model instance outlives a recreated fragment.
        mViewModel.createController()
        // With no saved state this is a fresh start, so a selection left in the view model is
        // discarded and restoreSelection finds nothing to restore.
        if (savedInstanceState == null) {
            mViewModel.savedParcelables.remove("selected_items_extra")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_recordings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The recordingsEnabled observer builds the adapters, so it is registered before the other
        // observers that rely on them.
        observeRecordingsEnabled()
        observeRecordingsInfo()
        observeMenuInvalidation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.unregisterListeners()
    }

    private fun observeRecordingsInfo() {
        // An error is treated like missing info, so the time bar shows zero remaining instead of
        // keeping old values.
        mViewModel.recordingsInfoData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<RecordingsInfo>() {
            override fun onError(errorCode: Int, message: String) {
                onRecordingsInfoChanged(null)
            }

            override fun onSuccess(data: RecordingsInfo?) {
                onRecordingsInfoChanged(data)
            }

            override fun onEmpty() { }
        })
    }

    private fun observeRecordingsEnabled() {
        mViewModel.recordingsEnabled.observe(viewLifecycleOwner, Observer {
            // The menu icon depends on this flag, so the options menu is rebuilt on each change.
            activity?.invalidateOptionsMenu()
            // True chooses the list adapters, anything else, including null, chooses the
            // carousels. The new adapters start with no items, so both tabs are scheduled to load
            // again.
            if (it == true) {
                createSelectableAdapters()
            } else {
                createAdapters()
            }
            scheduleSectionLoads()
        })
    }

    private fun observeMenuInvalidation() {
        mViewModel.refreshEvent.observe(viewLifecycleOwner, Observer {
            activity?.invalidateOptionsMenu()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item?.itemId) {
        R.id.action_change_view -> {
            mViewModel.toggleRecordingsEnabled()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_recordings, menu)

        val menuItem = menu.findItem(R.id.action_change_view)
        menuItem?.apply {
            title = L.getString("menu.action.change.view")

            // The icon shows the layout that tapping the item switches to, based on the current
            // value of the flag.
            val iconRes = if (mViewModel.recordingsEnabled.value == true) {
                R.drawable.ic_view_module_white_24dp
            } else {
                R.drawable.ic_view_list_white_24dp
            }
            context?.let { icon = ContextCompat.getDrawable(it, iconRes) }

            // Hidden while logged out, where the placeholder covers the tabs.
            isVisible = UserSessionStore.isLoggedIn()
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume, paired with initRecordings in onPause.
        mViewModel.attachRecordings(context!!)

        updatePlaceholders()

        if (wasResumed) {
            mViewModel.refreshRecordings()
        } else {
            wasResumed = true
        }
    }

    /**
     * saveSelection must run before the action mode is finished, because finishing it clears both
     * adapters' selections.
     */
    override fun onPause() {
        super.onPause()

        mViewModel.initRecordings(context!!)
        saveSelection()

        actionMode?.finish()
    }

    private fun onRecordingPressed(program: PvrProgram) {
        // A recording whose start date, with the time cleared, falls before the date seven days
        // back opens the PVR detail, which also receives pvrProgramId. For example, a recording
        // that started ten days ago opens PvrProgramDetailFragment, and one that started yesterday
        // opens ProgramDetailFragment2.
        val isProgramOld = Date(program.startTime).withClearTime()
                .before(Date().withDecremented(Calendar.DATE, 7))
        // The watch position is converted to an Int and stays null when the program has none.
        val programPosition = program.watchPosition?.toInt()

        if (isProgramOld) {
            fragmentable?.replaceFragment(
                    PvrProgramDetailFragment.factory.newInstance(program.epgId, program.pvrProgramId,
                            program.title, programPosition, program.playTime),
                    addToBackStack = true
            )
        } else {
            fragmentable?.replaceFragment(
                    ProgramDetailFragment2.newInstance(program.epgId, program.title, programPosition, program.playTime),
                    addToBackStack = true
            )
        }
    }

    override val title: String
        get() = L.getString("navigation.recordings.title") ?: ""

    override fun isRecorded() = true

    override fun isLive() = true

    private fun removeSelectedItems() {
        // The lists are copied first so the undo action can restore the exact contents from before
        // removal.
        val previousAvailableItems: List<PvrProgram>? = mAvailableRecordingsAdapter.items?.toList()
        val previousFutureItems: List<PvrProgram>? = mFutureRecordingsAdapter.items?.toList()
        val selectedAvailableItems: Set<PvrProgram> = mAvailableRecordingsAdapter.selectedItems.toSet()
        val selectedFutureItems: Set<PvrProgram> = mFutureRecordingsAdapter.selectedItems.toSet()
        // The selected items disappear from the adapters at once, but nothing is deleted on the
        // server until the snackbar is dismissed.
        val updatedAvailableItems = previousAvailableItems?.filterNot {
            it in selectedAvailableItems
        }
        mAvailableRecordingsAdapter.updateItems(updatedAvailableItems)
        val updatedFutureItems = previousFutureItems?.filterNot {
            it in selectedFutureItems
        }
        mFutureRecordingsAdapter.updateItems(updatedFutureItems)

        SnackbarHelper.instance.createUndoSnackbar(
                context!!,
                coordinatorLayout,
                L.getString("snackbar.message.recording.removed") ?: "",
                {
                    mAvailableRecordingsAdapter.updateItems(previousAvailableItems)
                    mFutureRecordingsAdapter.updateItems(previousFutureItems)
                },
                { event ->
                    snackbar = null
                    // Dismissal through the undo action keeps the recordings. Any other dismissal,
                    // such as a timeout or a swipe, deletes the combined selection of both tabs
                    // through the view model.
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        (selectedAvailableItems.union(selectedFutureItems) as? MutableSet<PvrProgram>)?.let { deletedItems ->
                            mViewModel.deleteRecordings(deletedItems)
                        }
                    }
                }, Snackbar.LENGTH_LONG
        ).show()
    }

    override val listener: Listener
        get() = languageListener

    /**
     * Returns the current adapter fields, so after a layout change each tab receives the newly
     * built adapter.
     */
    override fun createSectionAdapter(section: TwoTabsGridFragment.Section): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return when (section) {
            Section.AVAILABLE -> mAvailableRecordingsAdapter
            Section.FUTURE -> mFutureRecordingsAdapter
        }
    }

    override fun getTabTitles(): List<String> {
        return listOf(L.getString("detail.available.title") ?: "", L.getString("detail.available.planed.title") ?: "")
    }

    override fun onSectionLoaded(section: TwoTabsGridFragment.Section) {
        val liveData = when (section) {
            Section.AVAILABLE -> mViewModel.availableRecordingsData
            Section.FUTURE -> mViewModel.futureRecordingsData
        }

        // Observers from earlier loads are removed first so that repeated loads of a tab do not
        // stack up duplicate callbacks.
        liveData.removeObservers(viewLifecycleOwner)
        liveData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<List<PvrProgram>>() {
            override fun onError(errorCode: Int, message: String) {
                applySectionItems(section, null)
                updateSectionState(section, isEmpty = true, hasError = true)
            }

            override fun onSuccess(data: List<PvrProgram>?) {
                applySectionItems(section, data)
                // Null data is not counted as empty; only a non-null empty list shows the empty
                // state.
                updateSectionState(section, isEmpty = data != null && data.isEmpty(), hasError = false)
            }

            // The empty resource state is used here as loading, so the skeleton is shown.
            override fun onEmpty() {
                showSectionLoading(section)
            }
        })
    }

    override fun loadSection(section: TwoTabsGridFragment.Section) {
        // Only the list layout configures each page by hand. The carousel layout is handled by the
        // parent class.
        if (mViewModel.recordingsEnabled.value == true) {
            if (pager == null) return
            val adapter = pager.adapter as TwoTabsGridFragment.DoubleListPagerAdapter
            val view = adapter.getViewAt(section.position) ?: return

            val recyclerView = view.findViewById<RecyclerViewWithEmpty>(R.id.recyclerView) ?: return
            recyclerView.setEmptyView(view.findViewById<PlaceholderView>(R.id.placeholder_error_view))
            // Each removal shifts the remaining decorations down, so removing index 0 once per
            // counted decoration clears them all before the divider is added again.
            for (index in 0 until recyclerView.itemDecorationCount) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The divider decoration is added only when the divider drawable resolves.
            if (ContextCompat.getDrawable(context!!, R.drawable.divider_default) != null) {
                recyclerView.addItemDecoration(
                        DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
                )
            }
            recyclerView.adapter = createSectionAdapter(section)

            // The skeleton wraps the new adapter and is stored in the tab's slot, ready for
            // showSectionLoading.
            tabViews?.let { tabViews ->
                tabViews[section.position] = SkeletonLoader(recyclerView).apply {
                    bind(recyclerView.adapter, R.layout.item_carousel_simple_list_skeleton)
                }
            }
            // Called directly because this path skips the parent's loadSection.
            onSectionLoaded(section)
        } else {
            super.loadSection(section)
        }
    }

    private fun applySectionItems(section: TwoTabsGridFragment.Section, items: List<PvrProgram>?) {
        when (section) {
            Section.AVAILABLE -> {
                mAvailableRecordingsAdapter.updateItems(items)
            }
            Section.FUTURE -> {
                mFutureRecordingsAdapter.updateItems(items)
            }
        }
        // Runs after every item update, so a saved selection is applied again each time the data
        // of a tab is refreshed.
        restoreSelection(section)
    }

    private fun onRecordingsInfoChanged(recordingsInfo: RecordingsInfo?) {
        val remainingTimeInSeconds = recordingsInfo?.recordingTimeRemaining ?: 0

        // The second count is the whole hours in the remaining seconds, and the third is the
        // leftover minutes. For example, 7500 seconds gives 2 and 300 leftover seconds, so 5, with
        // the two titles from remainingHoursTitle and remainingMinutesTitle.
        val remainingDays = remainingTimeInSeconds / 60 / 60
        val remainingSecondsWithoutDays = remainingTimeInSeconds - remainingDays * 60 * 60
        val remainingHours = remainingSecondsWithoutDays / 60

        val remainingDaysString = L.getString(PluralFormatter.INSTANCE.remainingHoursTitle(remainingDays), remainingDays)
        val remainingHoursString = L.getString(PluralFormatter.INSTANCE.remainingMinutesTitle(remainingHours), remainingHours)

        // Both parts are joined with the localised delimiter when both are nonzero. If the first
        // part is zero, only the second is shown, even when that is zero as well.
        val remainingTimeString = if (remainingDays != 0) {
            if (remainingHours != 0) {
                listOf(remainingDaysString, remainingHoursString).joinToString(
                        " ${L.getString("recordings.remaining.time.delimiter.title")} "
                )
            } else {
                remainingDaysString
            }
        } else {
            remainingHoursString
        }
        textView_remainingRecordingTime.text =
                L.getString("recordings.remaining.time.title", remainingTimeString)

        progress_remainingRecordingTime.apply {
            makeVisible(true)
            // The bar's maximum is used plus remaining time. With null info both become zero, so
            // the bar is drawn empty.
            max = (recordingsInfo?.recordingTimeUsed ?: 0) +
                    (recordingsInfo?.recordingTimeRemaining ?: 0)
            progress = recordingsInfo?.recordingTimeUsed ?: 0
        }
    }

    /**
     * For each page in the pager, stores its layout manager state under pager_adapter_position
     * followed by the page index, and both tabs' selections as ArrayLists under keys ending in the
     * section position. These are the same keys that restoreSelection reads.
     */
    private fun saveSelection() {
        (0 until (pager.adapter as TwoTabsGridFragment.DoubleListPagerAdapter).count).forEach { position ->
            (pager.adapter as TwoTabsGridFragment.DoubleListPagerAdapter).getViewAt(position)
                    ?.findViewById<RecyclerViewWithEmpty>(R.id.recyclerView)?.layoutManager?.onSaveInstanceState()?.let { savedState ->
                mViewModel.savedParcelables["pager_adapter_position$position"] = savedState
            }
        }

        mViewModel.savedParcelables["selected_items_extra"] = bundleOf(
                "selected_items_extra${Section.AVAILABLE.position}"
                to ArrayList(mAvailableRecordingsAdapter.selectedItems),
                "selected_items_extra${Section.FUTURE.position}"
                to ArrayList(mFutureRecordingsAdapter.selectedItems)
        )
    }

    /**
     * Does nothing while the page view does not exist yet, since the selection is only applied to
     * a page that is showing.
     */
    private fun restoreSelection(section: TwoTabsGridFragment.Section) {
        (pager.adapter as TwoTabsGridFragment.DoubleListPagerAdapter).getViewAt(section.position)?.let { pageView ->
            val rvGrid = pageView.findViewById<RecyclerViewWithEmpty>(R.id.recyclerView)
            rvGrid?.apply {
                val bundle = mViewModel.savedParcelables["selected_items_extra"] as? Bundle
                val selectedItems = bundle?.getParcelableArrayList<PvrProgram>(
                        "selected_items_extra" + section.position
                )
                (rvGrid.adapter as? SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>)?.let { adapter ->
                    adapter.selectedItems.apply {
                        // The adapter's selection is replaced instead of merged. A non-empty
                        // restored selection calls the updater, which reopens the action mode with
                        // the count.
                        clear()
                        selectedItems?.let { addAll(it); if (it.isNotEmpty()) selectionTitleUpdater.invoke() }
                    }
                }
                // Builds the same key as saveSelection. A page that was never saved reads null
                // from the map.
                layoutManager?.onRestoreInstanceState(mViewModel.savedParcelables["pager_adapter_position"
                        + section.position])
            }
        }
    }

    /**
     * Starts the action mode itself if needed, because it does not depend on the adapters
     * reporting the change. The title is then set from the sizes of both selections.
     */
    private fun selectAll() {
        mAvailableRecordingsAdapter.selectAll()
        mFutureRecordingsAdapter.selectAll()

        if (actionMode == null) {
            actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(actionModeCallback)
        }

        val size = mAvailableRecordingsAdapter.selectedItems.size + mFutureRecordingsAdapter.selectedItems.size
        actionMode?.title = L.getString("recordings.selected.amount.placeholder", size)
    }

    /**
     * Carousel adapters take a click listener object. Both adapters share one click listener and
     * one selection callback.
     */
    protected open fun createAdapters() {
        mAvailableRecordingsAdapter = PvrProgramCarouselAdapter(context).apply {
            setListener(recordingListener)
            setOnSelectionChangedListener(selectionTitleUpdater)
        } as SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>

        mFutureRecordingsAdapter = PvrProgramCarouselAdapter(context).apply {
            setListener(recordingListener)
            setOnSelectionChangedListener(selectionTitleUpdater)
        } as SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>
    }

    /**
     * List adapters take a function reference instead, but lead to the same onRecordingPressed and
     * selection callback as the carousels.
     */
    protected open fun createSelectableAdapters() {
        mAvailableRecordingsAdapter = PvrProgramListAdapter().apply {
            itemCallback = this@RecordingsFragment::onRecordingPressed
            setOnSelectionChangedListener(selectionTitleUpdater)
        } as SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>
        mFutureRecordingsAdapter = PvrProgramListAdapter().apply {
            itemCallback = this@RecordingsFragment::onRecordingPressed
            setOnSelectionChangedListener(selectionTitleUpdater)
        } as SelectableAdapter<PvrProgram, RecyclerView.ViewHolder>
    }

    /**
     * A refresh only asks the view model; the new data arrives through the observers set up in
     * onSectionLoaded.
     */
    override fun onRefreshRequested() {
        mViewModel.refreshRecordings()
    }

    companion object {
        fun newInstance(): Fragment = RecordingsFragment()
    }
}
