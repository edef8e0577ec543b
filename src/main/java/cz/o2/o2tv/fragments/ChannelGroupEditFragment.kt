/*
 * Lets the user create or edit a user channel group. The fragment shows a name field and one list
 * with two sections, selected channels and other channels, and forwards all edits to
 * ChannelGroupViewModel. Four LiveData observers are added in onViewCreated and removed in
 * onDestroyView. Their owner is the fragment, so both steps are needed to keep one set per view.
 * The selected section's header occupies adapter position 0, so list indexes and adapter positions
 * differ by one. Drag gestures call moveChannel, and a later weightChange moves the row on screen;
 * while a drag is active, the channel-list observer is detached.
 */
package cz.o2.o2tv.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.afollestad.materialdialogs.MaterialDialog
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.ChannelGroupAdapter
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.dialogs.MaterialDialogFactory
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.viewmodel.ChannelGroupViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
class ChannelGroupEditFragment : BaseToolbarFragment() {

    /**
     * Created in onCreate and scoped to this fragment, so it keeps the group name and lists across
     * view recreation.
     */
    private lateinit var viewModel: ChannelGroupViewModel
    private lateinit var itemTouchHelperCallback: ItemTouchCallback
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Held so a newer dialog can dismiss the previous one and onDestroyView can close any that are
     * still showing.
     */
    private var editWeightDialog: MaterialDialog? = null
    private var infoDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ChannelGroupViewModel::class.java)
        // A missing argument passes null; onCreateView then treats a null or empty originalName as
        // create mode rather than edit mode.
        viewModel.setGroupName(arguments?.getString(GROUP_NAME))
        itemTouchHelperCallback = ItemTouchCallback()
        // The helper is built once per fragment and attached to the RecyclerView again each time a
        // new view is created.
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first leaves only this fragment's save action in the toolbar menu; the !! below
        // throws if the inflated resource lacks that item.
        menu.clear()
        inflater.inflate(R.menu.menu_edit_user_channel_group, menu)
        val item = menu.findItem(R.id.action_edit_channel_groups)!!
        item.title = L.getString("menu.action.update.channel.groups")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_channel_group, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // An empty or null originalName selects the create title, and any other value selects the
        // edit title.
        toolbar.title = L.getString(
                if (viewModel.originalName.isNullOrEmpty())
                    "program.user.channel.groups.create.title"
                else
                    "program.user.channel.groups.edit.title"
        )

        val listChannels = view.findViewById<RecyclerView>(R.id.recyclerView)
        listChannels.layoutManager = LinearLayoutManager(view.context)
        val adapter = ChannelGroupAdapter()

        val selectedSection = ChannelGroupAdapter.SelectedChannelGroupSection()
        selectedSection.headerText = (L.getString("program.user.channel.groups.selected.channels"))
        selectedSection.onCheckedCallback = viewModel.channelToggler
        selectedSection.onChannelSelected = { channel -> showEditWeightDialog(channel) }
        // Both sections start in LOADING until observeChannelLists delivers the first lists.
        selectedSection.state = Section.State.LOADING
        // The tags let observeChannelLists find these same section objects again with getSection.
        adapter.addSection(SELECTED_TAG, selectedSection)

        val otherSection = ChannelGroupAdapter.ChannelGroupSection()
        otherSection.headerText = (L.getString("program.user.channel.groups.other.channels"))
        otherSection.onCheckedCallback = viewModel.channelToggler
        otherSection.state = Section.State.LOADING
        adapter.addSection(OTHER_TAG, otherSection)

        listChannels.adapter = adapter

        itemTouchHelper.attachToRecyclerView(listChannels)

        view.findViewById<TextInputEditText>(R.id.channelGroupName).apply {
            setText(viewModel.originalName)
            addTextChangedListener(viewModel.nameWatcher)
        }
        view.findViewById<TextInputLayout>(R.id.name_textInputLayout).apply {
            hint = L.getString("program.user.channel.groups.edit.number.dialog.hint")
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextInputEditText>(R.id.channelGroupName).apply {
            // The same watcher instance must be removed, or the view model would keep receiving
            // text changes from a discarded EditText.
            removeTextChangedListener(viewModel.nameWatcher)
        }
        // Showing dialogs are closed here so they are not left attached to a window that is going
        // away.
        if(editWeightDialog?.isShowing == true) editWeightDialog?.dismiss()
        if(infoDialog?.isShowing == true) infoDialog?.dismiss()

        // These observers use the fragment, not the view, as owner, so they outlive the view.
        // Without removal Section recreated view would add Section second set, and callbacks calling
        // requireView would run with no view.
        viewModel.channelGroups.removeObservers(this)
        viewModel.weightChange.removeObservers(this)
        viewModel.saveResult.removeObservers(this)
        viewModel.savingState.removeObservers(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the save action as consumed; other items go to the superclass.
        return if (item?.itemId == R.id.action_edit_channel_groups) {
            viewModel.saveGroup()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered per view, which matches their removal in onDestroyView.
        observeChannelLists()
        observeItemMoves()
        observeMessages()
        observeLoading()
    }

    //listener to the livedata change of the channels
    private fun observeChannelLists() {
        // Each emission replaces both sections' lists and sets each section to EMPTY when its list
        // is null or empty, otherwise LOADED. The whole adapter is then refreshed.
        viewModel.channelGroups.observe(this, Observer { it ->
            val mAdapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .adapter as ChannelGroupAdapter
            val selectedChannel = mAdapter
                    .getSection(ChannelGroupEditFragment.SELECTED_TAG) as ChannelGroupAdapter.SelectedChannelGroupSection
            selectedChannel.channels = it?.selectedChannels
            selectedChannel.state =
                    if (selectedChannel.channels.isNullOrEmpty())
                        Section.State.EMPTY
                    else
                        Section.State.LOADED


            val otherChannel = mAdapter
                    .getSection(ChannelGroupEditFragment.OTHER_TAG) as ChannelGroupAdapter.ChannelGroupSection
            otherChannel.channels = it?.unselectedChannels
            otherChannel.state =
                    if (otherChannel.channels.isNullOrEmpty())
                        Section.State.EMPTY
                    else
                        Section.State.LOADED
            (view?.findViewById<RecyclerView>(R.id.recyclerView))?.adapter?.notifyDataSetChanged()
        })
    }

    //listener to the weight changes for the items, to move items to newPosition
    private fun observeItemMoves() {
        viewModel.weightChange.observe(this, Observer {
            // A null pair is ignored.
            it ?: return@Observer
            val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // The pair holds indexes within the selected list; adding 1 skips the header, so a
            // move from 0 to 2 becomes notifyItemMoved(1, 3).
            rv.adapter?.notifyItemMoved(it.first + 1, it.second + 1)
        })
    }
    //listen for the messages on save result.
    @SuppressLint("ShowToast")
    private fun observeMessages() {
        viewModel.saveResult.observe(this, Observer { message ->
            message ?: return@Observer
            // The first element is the message text, and the second decides whether to leave the
            // screen after the toast.
            Toast.makeText(context, message.first, Toast.LENGTH_LONG).show()
            if(message.second)  activity?.onBackPressed()
        })
    }
    //listen to the saving state for loading the dialog
    private fun observeLoading() {
        viewModel.savingState.observe(this, Observer { saving ->
            if (saving == true && infoDialog?.isShowing != true) {
                showInfoDialog()
            } else {
                infoDialog?.dismiss()
            }
        })
    }
    //show dialog to set the item position in the channel group
    private fun showEditWeightDialog(channel: Channel) {
        // Any dialog still open is closed before a new one replaces the reference.
        editWeightDialog?.dismiss()
        editWeightDialog = MaterialDialogFactory.instance.createEditDialog(context!!)
                .input(L.getString("program.user.channel.groups.edit.number.dialog.hint") ?: "",
                        channel.userWeight.toString(),
                        false, MaterialDialog.InputCallback { _, input ->
                    val newWeight = try {
                        input.toString().toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@InputCallback
                    }
                    // The channel passed on is Section copy that carries the new weight; the original
                    // object keeps its old one.
                    viewModel.removeChannel(channel.copy(userWeight = newWeight))
                })
                .inputRange(1, 3)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .autoDismiss(true)
                .build()

        editWeightDialog!!.show()
    }

    private fun showInfoDialog() {
        infoDialog?.dismiss()
        infoDialog = MaterialDialogFactory.instance.createCredentialsLoadingDialog(context!!).build()
        infoDialog!!.show()
    }

    companion object {
        private const val GROUP_NAME = "channel_group_name"
        private const val SELECTED_TAG = "section_selected_channels_tag"
        private const val OTHER_TAG = "section_not_selected_channels_tag"

        /**
         * A null name is stored as null, which opens the screen in create mode.
         */
        fun newInstance(channelGroupName: String?) = ChannelGroupEditFragment().apply {
            arguments = Bundle().apply { putString(GROUP_NAME, channelGroupName) }
        }
    }

    private inner class ItemTouchCallback : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Every row, headers included, may be dragged vertically; swiping is disabled here and
            // in isItemViewSwipeEnabled.
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Subtracting 1 removes the header offset. For example, dragging adapter position 3
            // onto position 2 calls moveChannel(2, 1), and a drop onto the header gives to = -1,
            // which is ignored.
            val from = viewHolder.adapterPosition - 1
            val to = target.adapterPosition - 1
            if (from >= 0 && to >= 0) {
                viewModel.moveChannel(from = from, to = to)
            }
            // Returning false reports that nothing moved; the row moves on screen only through
            // notifyItemMoved in observeItemMoves.
            return false
        }

        //We need to remove the liveData observers while dragging the items and observe again when idle
        private var lastActionState = -1
        /**
         * lastActionState starts at -1, so the first DRAG or IDLE always counts as a change.
         * Repeated calls with the same state neither remove nor re-add the observer.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // A list update during Section drag would reach notifyDataSetChanged and rebind every row
            // under the finger.
            if(lastActionState != actionState && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewModel.channelGroups.removeObservers(this@ChannelGroupEditFragment)
            } else if(lastActionState != actionState && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Observing again delivers the current list, so changes made during the drag are
                // shown once the row is released.
                observeChannelLists()
            }
            lastActionState = actionState
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }
    }
}
