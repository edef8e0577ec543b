/*
 * Lists the user's channel groups. A tap opens the edit screen for that group, a long press asks
 * to confirm and then removes it, and the floating button opens an empty edit screen. onCreate
 * gets the view model and onCreateView inflates the layout with a divider. onViewCreated installs
 * the adapter and the button and then starts observing: group updates fill the adapter and toggle
 * the empty placeholder, and view-model messages appear as toasts. A replacement language listener
 * refreshes the placeholder text, and onResume sends a logged-out user to login and pops this
 * screen.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.SimpleIdAdapter as SimpleListAdapter
import cz.o2.o2tv.viewmodel.ChannelGroupsViewModel as ChannelGroupListViewModel
import cz.o2.o2tv.core.models.SimpleIdItem
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.dialogs.MaterialDialogFactory
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.BaseToolbarFragment
import cz.o2.o2tv.utils.DrawableDividerItemDecoration
import cz.o2.o2tv.views.PlaceholderView

class ChannelGroupListFragment : BaseToolbarFragment() {

    private lateinit var viewModel: ChannelGroupListViewModel

    /**
     * Uses the localized string, or an empty title when the lookup returns null.
     */
    override val title: String
        get() = L.getString("program.user.channel.groups.title") ?: ""

    private val changeListener =
        object : Listener {
            override fun onChanged(e: String, reload: Boolean) {
                // Delegates first to the superclass's listener so its handling still runs before
                // the screen-specific updates.
                super@ChannelGroupListFragment.listener.onChanged(e, reload)
                // Re-reads the placeholder text so it follows the newly applied strings.
                requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view).setMessage(L.getString("list.no.items.to.show"))
                if(reload) {
                    // When a reload is requested, notifyDataSetChanged rebinds every row so the
                    // list picks up the new strings.
                    val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView_user_channel_groups)
                    rv.adapter?.notifyDataSetChanged()
                }
            }
        }

    /**
     * Returns the one stored object on each read instead of creating a new listener each time.
     */
    override val listener: Listener
        get() = changeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ChannelGroupListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_group_list, container, false).also { v ->
            val rv = v.findViewById<View>(R.id.recyclerView_user_channel_groups) as? RecyclerView
            val divider = ContextCompat.getDrawable(v.context, R.drawable.divider_default)
            if (divider != null && rv != null) rv.addItemDecoration(
                DrawableDividerItemDecoration(
                    v.context,
                    DividerItemDecoration.VERTICAL, divider
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listener cleanup in the view model is tied to the fragment's whole life, not to its
        // view.
        viewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // channelGroups is observed with the fragment itself as owner, so the observer is removed
        // here; otherwise every new view would add another one. The button click listener is
        // cleared here as well.
        viewModel.channelGroups.removeObservers(this)
        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. A logged-out user gets the login screen, and this fragment is
        // popped from the back stack.
        if(!UserSessionStore.isLoggedIn()) {
            activity?.let { LoginActivity.Companion.launch(it) }
            fragmentManager?.popBackStack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView_user_channel_groups)
        // Inside with, listener and this refer to the new adapter, which is attached to the list
        // at the end of the block.
        with(
            SimpleListAdapter(false)
        ) {
            listener = object : SimpleListAdapter.ItemListener {

                override fun onItemClick(item: SimpleIdItem) {
                    // Edit item
                    fragmentable?.replaceFragment(
                        ChannelGroupEditFragment.newInstance(item.name), 0, 0, false, true
                    )
                }

                override fun onItemLongClick(item: SimpleIdItem) {
                    showItemDialog(item)
                }
            }
            rv.adapter = this
        }
        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener(View.OnClickListener {
            // The edit fragment built without a group name is used to create a new group.
            fragmentable?.replaceFragment(
                ChannelGroupEditFragment(), 0, 0, false, true
            )
        })
        // The adapter is set above before observing starts; the observer casts rv.adapter and
        // would fail on null.
        observeItems()
        observeMessages()
    }

    private fun observeMessages() {
        // Null messages are skipped; every other message is shown once as a short toast.
        viewModel.messages.observe(viewLifecycleOwner, Observer { item ->
            if(item != null) Toast.makeText(activity, item, Toast.LENGTH_SHORT).show()
        })
    }

    private fun observeItems() {
        viewModel.channelGroups.observe(this, Observer { items ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView_user_channel_groups).run {
                (adapter as SimpleListAdapter).updateItems(items)
            }
            requireView().findViewById<PlaceholderView>(R.id.placeholder_empty_view).run {
                // The placeholder shows only for a non-null empty list; a null list keeps it
                // hidden.
                makeVisible(items != null && items.isEmpty())
            }
        })
    }

    private fun showItemDialog(item: SimpleIdItem) {
        // No dialog is shown when the fragment has no context. Only the positive button is given
        // an action, which removes the group by its name.
        context?.also { ctx ->
            MaterialDialogFactory.instance.createRemoveDialog(ctx).apply {
                onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Delete item
                        viewModel.removeChannelGroup(item.name)
                    }
                })
            }.build().show()
        }
    }

    companion object {
        fun newInstance(): Fragment {
            return ChannelGroupListFragment()
        }
    }
}
