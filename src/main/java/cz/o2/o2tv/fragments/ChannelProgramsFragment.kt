/*
 * Shows one channel's program list for a date given through newInstance arguments, and lets the
 * user play the channel from the toolbar menu. onCreate asks ProgramsViewModel to load the
 * programs and sets its dataLoaded flag. Each onViewCreated builds a fresh ProgramAdapter and
 * observes programsData, scrolling to the running program only on the first load of a new
 * fragment. Playing the channel needs a login: if the user is not logged in, the channel is kept
 * in a field until onActivityResult returns with request code 4358.
 */
package cz.o2.o2tv.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.ProgramAdapter
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.extensions.applyIfNotNull2
import cz.o2.o2tv.extensions.applyIfNotNull5
import cz.o2.o2tv.extensions.formatDayOfWeek
import cz.o2.o2tv.extensions.withClearTime
import cz.o2.o2tv.extensions.withIncremented
import cz.o2.o2tv.viewmodel.ProgramsViewModel
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.utils.DrawableDividerItemDecoration
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.views.PlaceholderView
import cz.o2.o2tv.views.RecyclerViewWithEmpty

import java.util.Calendar
import java.util.Date

class ChannelProgramsFragment : BaseToolbarFragment() {

    /**
     * Built from the channel name and the selected date from the arguments, with the yesterday,
     * today and tomorrow strings passed to formatDayOfWeek using the pattern "d. M.", giving a
     * result in the form "name (label)".
     */
    override val title: String?
        get() = applyIfNotNull5(
            arguments?.getString(ARG_NAME_ID),
            arguments?.getSerializable(ARG_SELECTED_DATE) as Date,
            L.getString("program.yesterday.value"),
            L.getString("program.today.value"),
            L.getString("program.tomorrow.value")
        ) { channelName, selectedDate, yesterdayTitle, todayTitle, tomorrowTitle ->
            "$channelName (${selectedDate.formatDayOfWeek(
                "d. M.",
                yesterdayTitle,
                todayTitle,
                tomorrowTitle,
                false
            )})"
        }

    private lateinit var viewModel: ProgramsViewModel
    private lateinit var adapter: ProgramAdapter

    private var channel: Channel? = null

    /**
     * On a change it sets the empty placeholder text again, and when reload is true it also resets
     * the toolbar title, because the title text comes from L.getString at the time it is read.
     */
    private val programListener = object : Listener {
        override fun onChanged(key: String, reload: Boolean) {
            requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view)
                .setMessage(L.getString("list.no.items.to.show"))
            if (reload) {
                title?.let { setTitle(it) }
            }
        }
    }

    override val listener: Listener get() {
        return programListener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        viewModel = ViewModelProviders.of(this).get(ProgramsViewModel::class.java)

        // The arguments come from newInstance. Without them the fragment cannot know which channel
        // to load, so it fails at once. Loading starts here rather than per view, so the request
        // is made once per fragment instance.
        arguments?.run {
            applyIfNotNull2(getString(ARG_KEY_ID), getSerializable(ARG_SELECTED_DATE) as Date) { channelKey, selectedDate ->
                viewModel.loadPrograms(channelKey, selectedDate)
                // This marks the data as fresh, so the first non-empty emission may scroll to the
                // current program.
                viewModel.dataLoaded = true
            }
        } ?: throw IllegalStateException("Required channel key is not provided. Use newInstance() method to provide arguments.")
    }

    private fun observePrograms(initialLoad: Boolean) {

        // The owner is the fragment, not the view, so observers added by earlier views would stay
        // alive; onDestroyView removes them before the next view adds its own.
        viewModel.programsData.observe(this, Observer { programs ->
            programs?.run {
                // An empty list only shows the placeholder. The adapter keeps what it had, and
                // dataLoaded stays set.
                if (isEmpty()) {
                    requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view).makeVisible(true)
                } else {
                    adapter.updateItems(this)
                    // Scrolling needs both a brand-new view (no saved state) and data loaded by
                    // this fragment's onCreate. Clearing the flag afterwards stops later
                    // emissions, such as a reload, from moving the user's scroll position.
                    if (initialLoad && viewModel.dataLoaded) {
                        scrollToCurrentProgram(this)
                    }
                    viewModel.dataLoaded = false
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is rebuilt with each view because the RecyclerView it is attached to is new
        // each time.
        adapter = ProgramAdapter()
        adapter.setItemCallback(this::onProgramClick)

        context?.run {
            requireView().findViewById<RecyclerViewWithEmpty>(R.id.recyclerView).setPadding(0, 0, 0, 0)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DrawableDividerItemDecoration(this, DividerItemDecoration.VERTICAL, ContextCompat.getDrawable(this, R.drawable.divider_default)!!))
        }

        requireView().findViewById<RecyclerViewWithEmpty>(R.id.recyclerView).setAdapter(adapter)

        observePrograms(savedInstanceState == null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This is needed because observePrograms uses the fragment as lifecycle owner. Without it,
        // each view recreation would add another observer and update a stale adapter.
        viewModel.programsData.removeObservers(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_channel_programs, menu)

        menu.findItem(R.id.action_play_channel)?.title = L.getString("detail.play.button")

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Playing needs both a context and a loaded channel value; if either is null, the selection
     * does nothing but is still passed to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item?.itemId == R.id.action_play_channel) {
            applyIfNotNull2(context, viewModel.channelData.value) { safeContext, channel ->
                if (UserSessionStore.isLoggedIn()) {
                    PlayerLauncher.INSTANCE.launchChannel(safeContext, channel, null)
                } else {
                    // save channel value for later use
                    this.channel = channel
                    LoginActivity.Companion.launchForResult(this, 4358)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onProgramClick(program: Program) {
        fragmentable?.replaceFragment(
            ProgramDetailFragment2.newInstance(program.epgId, program.name, program.pvrProgram?.watchPosition?.toInt(), program.pvrProgram?.playTime),
            addToBackStack = true
        )
    }

    private fun scrollToCurrentProgram(programs: List<Program>) {


        // The selected date is compared with today at cleared time. Any other day uses the
        // selected date shifted by withIncremented(HOUR_OF_DAY, 5); today uses the current moment.
        val time = if (viewModel.selectedDate != Date().withClearTime()) {
            viewModel.selectedDate?.withIncremented(Calendar.HOUR_OF_DAY, 5)?.time ?: System.currentTimeMillis()
        } else {
            System.currentTimeMillis()
        }

        // Both bounds are inclusive. If one program ends exactly when the next starts, firstOrNull
        // picks the earlier one, and no scroll happens when no program covers the time.
        programs.firstOrNull { it.start <= time && it.end >= time }?.run {
            requireView().findViewById<RecyclerViewWithEmpty>(R.id.recyclerView).scrollToPosition(programs.indexOf(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4358 matches the request sent from onOptionsItemSelected. The saved channel is cleared
        // whatever the result, so a later login cannot start an old channel.
        if (requestCode == 4358) {
            if (resultCode == Activity.RESULT_OK) {
                channel?.run { PlayerLauncher.INSTANCE.launchChannel(activity!!, this, null) }
            }
            channel = null
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private const val ARG_KEY_ID = "channel_key_id"
        private const val ARG_NAME_ID = "channel_name_id"
        private const val ARG_SELECTED_DATE = "selected_date"

        /**
         * The channel key is required, while the name may be null. The date is stored as a
         * Serializable and read back with a cast in title and onCreate.
         */
        fun newInstance(channelKey: String, channelName: String?, selectedDate: Date): Fragment {
            return ChannelProgramsFragment().apply {
                arguments = bundleOf(
                    ARG_KEY_ID to channelKey,
                    ARG_NAME_ID to channelName,
                    ARG_SELECTED_DATE to selectedDate
                )
            }
        }
    }
}
