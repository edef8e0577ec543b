/*
 * Shows a grid of channels in one of two modes, carousel filter or search results, chosen by the
 * mode value that the two factory methods put into the arguments. onCreate gets the view model,
 * starts loading for that mode and then builds the adapter. onViewCreated subscribes to the view
 * model's channel list, and each state of that list decides the adapter contents, the loading
 * indicator and the empty state. Channel clicks are wired only between onStart and onStop. A
 * logged-out user is sent to login, and the tapped channel is kept in selectedChannel so
 * onActivityResult can play it once login succeeds.
 */
package cz.o2.o2tv.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.ChannelGridAdapter
import cz.o2.o2tv.adapter.GridAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.extensions.applyIfNotNull
import cz.o2.o2tv.viewmodel.detail.ChannelListViewModel as ChannelGridViewModel
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.fragments2.BaseListFragment
import cz.o2.o2tv.utils.PlayerLauncher
import org.jetbrains.anko.bundleOf
open class ChannelGridFragment : BaseListFragment() {

    /**
     * Assigned in setupAdapter during onCreate; as a lateinit, reading it any earlier throws.
     */
    private lateinit var channelAdapter: GridAdapter<ChannelWithLive, RecyclerView.ViewHolder>
    /**
     * Holds the channel waiting to play while login is in progress; it is set only on the
     * logged-out click path.
     */
    private var selectedChannel: Channel? = null

    private lateinit var viewModel: ChannelGridViewModel

    /**
     * The lazy delegate defers reading the lateinit viewModel until first use, by which time
     * onCreate has assigned it.
     */
    private val onRefreshDataClickListener: View.OnClickListener by lazy {
        viewModel.clickListener
    }

    /**
     * Read from the arguments on each access; null when the fragment has no arguments.
     */
    protected override val title: String?
        get() = arguments?.getString(ARG_TITLE)

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> = channelAdapter

    override fun createActionClickListener(): View.OnClickListener = onRefreshDataClickListener

    override fun findViewCached(id: Int): View? = view?.findViewById(id)

    /**
     * Starts loading data for the mode in the arguments. Without arguments nothing is requested,
     * and a bundle lacking the mode makes the non-null cast throw.
     */
    private fun applyArguments() {
        val args = arguments
        if (args != null) {
            val gridType = args.getSerializable(ARG_MODE) as ChannelGridTypeEnum
            when (gridType) {
                ChannelGridFragment.ChannelGridTypeEnum.CAROUSEL_FILTER -> {
                    viewModel.initController()
                }
                ChannelGridFragment.ChannelGridTypeEnum.SEARCH_RESULTS -> {
                    // The non-null assertion relies on newSearchInstance always storing the query
                    // next to the SEARCH_RESULTS mode.
                    val query = args.getString(ARG_SEARCH_QUERY)!!
                    viewModel.search(query)
                }
                else -> {
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setupAdapter() {
        // The cast is unchecked, so a mismatch in the adapter's type parameters would only show up
        // where items are used.
        channelAdapter = ChannelGridAdapter(context) as GridAdapter<ChannelWithLive, RecyclerView.ViewHolder>
    }

    private fun observeChannels() {
        // Bound to viewLifecycleOwner, so the observer is dropped with the view and added again on
        // each onViewCreated without piling up.
        viewModel.channelListData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<List<ChannelWithLive?>?>() {
            override fun onError(code: Int, message: String?) {
                // On error the grid is cleared and the empty state is shown with its error flag
                // set.
                setChannels(null as List<ChannelWithLive?>?)
                updateEmptyState(true, true)
            }

            // An empty resource is treated as still loading, not as an empty result.
            override fun onEmpty() {
                showLoading()
            }

            override fun onSuccess(channels: List<ChannelWithLive?>?) {
                @Suppress("UNCHECKED_CAST")
                setChannels(channels as List<ChannelWithLive?>?)
                // For example, an empty list gives updateEmptyState(true, false): an empty grid
                // without an error, while a non-empty list hides the empty state.
                updateEmptyState(channels == null || channels.isEmpty(), false)
            }
        })
    }

    private fun setChannels(channels: List<ChannelWithLive?>?) {
        updateAdapter(channels)
    }

    private  fun updateAdapter(onDemandCategories: List<ChannelWithLive?>?) {
        channelAdapter.updateItems(onDemandCategories)
    }

    /**
     * Only a RESULT_OK reply to the login request plays the saved channel; every result still goes
     * on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
          if (requestCode == RC_LOGIN_WATCH_CHANNEL) {
              applyIfNotNull(context, selectedChannel) { c, s ->
                  selectedChannel = null
                  PlayerLauncher.INSTANCE.launchChannel(c, s, null)
              }
          }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model and its loaded data outlive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(ChannelGridViewModel::class.java)
        // Loading starts before the adapter exists, and results reach the adapter only through the
        // observer added in onViewCreated.
        applyArguments()
        setupAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The click callback is installed here and removed in onStop, so taps act only while the
     * fragment is started. The callback ignores items without a channel.
     */
    override fun onStart() {
        super.onStart()
        (channelAdapter as ChannelGridAdapter).setChannelClickCallback { c ->
            c.channel?.let { channel ->
                if (UserSessionStore.isLoggedIn()) {
                    // The non-null assertion on context throws if the fragment has been detached
                    // by the time the click is handled.
                    PlayerLauncher.INSTANCE.launchChannel(context!!, channel, null)
                } else {
                    selectedChannel = channel
                    LoginActivity.Companion.launchForResult(this@ChannelGridFragment, RC_LOGIN_WATCH_CHANNEL)
                }
            }
        }
    }

    /**
     * Removing the callback keeps the adapter from holding this fragment after it stops.
     */
    override fun onStop() {
        super.onStop()
        (channelAdapter as ChannelGridAdapter).setChannelClickCallback(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeChannels()
    }

    enum class ChannelGridTypeEnum {
        CAROUSEL_FILTER,
        SEARCH_RESULTS
    }

    companion object {

        private val ARG_TITLE = "title"

        private val ARG_MODE = "movie_grid_type"
        private val ARG_SEARCH_QUERY = "search_query"

        /**
         * Request code checked in onActivityResult to recognise the reply to the login launched
         * from a channel click.
         */
        private val RC_LOGIN_WATCH_CHANNEL = 9281

        fun newCarouselInstance(carouselName: String): Fragment {
            val f = ChannelGridFragment()
            f.arguments = bundleOf(
                    ARG_TITLE to carouselName,
                    ARG_MODE to ChannelGridTypeEnum.CAROUSEL_FILTER
            )
            return f
        }

        /**
         * The query is stored twice, as the toolbar title and as the search term read by
         * applyArguments.
         */
        fun newSearchInstance(searchQuery: String): Fragment {
            val f = ChannelGridFragment()
            f.arguments = bundleOf(
                    ARG_SEARCH_QUERY to searchQuery,
                    ARG_TITLE to searchQuery,
                    ARG_MODE to ChannelGridTypeEnum.SEARCH_RESULTS
            )
            return f
        }
    }
}
