/*
 * Shows search results as carousel lists under an autocomplete search field, driven by a view
 * model that holds the query, the results, the carousels and the past searches. onViewCreated
 * applies an optional starting query, creates the card adapter once and subscribes to the view
 * model's LiveData. onStart and onStop attach and detach the click, text and editor listeners, so
 * these respond only while the fragment is started. Card clicks open detail fragments or the
 * player. A logged-out channel click goes through a login screen first, and the chosen channel is
 * kept until onActivityResult.
 */
package cz.o2.o2tv.carousel3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.adapters.SearchSuggestionsArrayAdapter
import cz.o2.o2tv.carousel.CarouselViewHolder
import cz.o2.o2tv.extensions.applyIfNotNull2 as ifNotNull
import cz.o2.o2tv.viewmodel.SearchViewModel as SearchResultViewModel
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.ContentType
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.extensions2.hideSoftwareKeyboard
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments.ChannelGridFragment
import cz.o2.o2tv.fragments.MovieGridFragment
import cz.o2.o2tv.fragments.ProgramGridFragment
import cz.o2.o2tv.fragments2.BaseSearchFragment
import cz.o2.o2tv.detail.MovieDetailFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.SerialDetailFragment
import cz.o2.o2tv.utils.CarouselCardsRecyclerView
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.views.InstantAutoComplete
import cz.o2.o2tv.views.PlaceholderView

class SearchFragment2 : BaseSearchFragment() {

    private lateinit var mViewModel: SearchResultViewModel
    /**
     * Channel picked while logged out; it is set in onChannelClick and read or cleared in
     * onActivityResult for request 9152.
     */
    private var mPendingChannel : Channel? = null

    /**
     * Supplied to the base class through the listener override; it first delegates to the base
     * listener, then reapplies placeholder texts, and it uses view!!, so it must only fire while
     * the view exists.
     */
    private val errorListener = object : Listener {
        override fun onChanged(key: String, refresh: Boolean) {
            super@SearchFragment2.listener.onChanged(key, refresh)

            view!!.findViewById<PlaceholderView>(R.id.placeholder_empty_view).message = L.getString("list.no.items.to.show")
            view!!.findViewById<PlaceholderView>(R.id.placeholder_error_view).message = L.getString("error.loading.data")
            view!!.findViewById<PlaceholderView>(R.id.placeholder_error_view).actionButtonText = L.getString("button.action.try.again")

            // Only a refresh redraws the cards and renames carousels; e.g. a carousel with id "2"
            // gets the "category.movies" string, any other id is skipped by continue and keeps its
            // name, and a null string becomes "".
            if (refresh) {
                view!!.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).adapter?.notifyDataSetChanged()

                // Update localized category names
                val carousels = mViewModel.carousels.value

                if (carousels != null) {
                    for (carousel in carousels) {
                        carousel.name = when (carousel.id) {
                            "0" -> L.getString("category.channels")
                            "1" -> L.getString("category.tv")
                            "2" -> L.getString("category.movies")
                            else -> continue
                        } ?: ""
                    }
                }
            }
        }
    }

    /**
     * Routes card clicks to the player or to detail fragments, and is attached to the adapter only
     * between onStart and onStop.
     */
    private val contentListener = object : CarouselViewHolder.CarouselItemListenerAdapter() {
        override fun onChannelClick(channelWithLive: ChannelWithLive) {
            // The block receives the unwrapped channel together with the current activity.
            channelWithLive.channel.ifNotNull(activity) { channel, activity ->
                if (UserSessionStore.isLoggedIn()) PlayerLauncher.INSTANCE.launchChannel(activity, channel, null)
                else {
                    mPendingChannel = channel
                    // The request code must match the check in onActivityResult, where the pending
                    // channel is launched after a successful login.
                    LoginActivity.Companion.launchForResult(this@SearchFragment2, 9152)
                }
            }
        }

        override fun onProgramClick(program: Program) {
            fragmentable?.let {
                val fragment = when {
                    // A serial with series info opens the series detail; any other program opens
                    // the program detail, with its watch position truncated to Int and both
                    // playback values null when there is no pvrProgram.
                    program.contentType === ContentType.SERIAL && program.seriesInfo != null -> {
                        SerialDetailFragment.newInstance(program.epgId, program.seriesInfo?.seriesName ?: "")
                    }
                    else -> {
                        val pvrProgram = program.pvrProgram
                        ProgramDetailFragment2.newInstance(program.epgId, program.name, pvrProgram?.watchPosition?.toInt(), pvrProgram?.playTime)
                    }
                }
                it.replaceFragment(fragment, addToBackStack = true)
            }
        }

        override fun onMovieClick(movie: Movie) {
            // Movies always open the movie detail with their stored watch position and play time.
            fragmentable?.replaceFragment(MovieDetailFragment.newInstance(movie.entityId, movie.title, movie.watchPosition, movie.playTime), addToBackStack = true)
        }
    }

    private val carouselListener = object : CarouselViewHolder.NoOpListener() {
        override fun onCarouselTitleClick(carousel: Carousel) {
            // The grid fragments are built inside the callback, so navigation waits for the last
            // search title; a null title becomes an empty string.
            mViewModel.loadLastSearchTitle { title ->

                val fragment = when (carousel.type) {
                    CarouselType.CHANNELS -> ChannelGridFragment.newSearchInstance(title.orEmpty())
                    CarouselType.CATEGORY_TV,
                    CarouselType.LIST -> SubcategoryFragment.create(carousel.filter?.name ?: return@loadLastSearchTitle, carousel.name.orEmpty())
                    CarouselType.PROGRAMS -> ProgramGridFragment.newSearchInstance(title.orEmpty())
                    CarouselType.MOVIES -> MovieGridFragment.newSearchResults(title.orEmpty())
                    else -> return@loadLastSearchTitle
                }

                fragmentable?.replaceFragment(fragment, addToBackStack = true)
            }
        }
    }

    /**
     * Looks the id up in the current view each time and returns null when no view exists.
     */
    override fun findCachedView(id: Int): View? = view?.findViewById(id)

    override val listener get() = errorListener
    override fun getContentClickListener() = contentListener
    override fun getCarouselClickListener() = carouselListener

    companion object Factory {
        /**
         * The query is stored under "searched_string", the key applySearchArgument reads.
         */
        fun newInstance(searchedString: String): Fragment {
            return SearchFragment2().apply {
                arguments = Bundle().apply { putString("searched_string", searchedString) }
            }
        }
    }

    /**
     * Every result for request 9152 clears mPendingChannel, so a later login cannot replay an old
     * choice; only RESULT_OK with a pending channel starts playback, and super still runs for all
     * request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 9152) {
            if (resultCode == Activity.RESULT_OK) {
                mPendingChannel?.let {
                    mPendingChannel = null
                    PlayerLauncher.INSTANCE.launchChannel(activity!!, it, null)
                } ?: run {
                    mPendingChannel = null
                }
            } else {
                mPendingChannel = null
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the view model and its LiveData outlive view re-creation and
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(SearchResultViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistered in onDestroy rather than onDestroyView, matching the view model living as
        // long as the fragment.
        mViewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The observers are registered with the fragment as owner in onViewCreated; removing them
        // here keeps a re-created view from adding a second set of observers.
        mViewModel.carousels.removeObservers(this)
        mViewModel.searchQuery.removeObservers(this)
        mViewModel.searchResults.removeObservers(this)
        mViewModel.lastSearches.removeObservers(this)

        // Drops the retry listener set in onViewCreated.
        view!!.findViewById<PlaceholderView>(R.id.placeholder_error_view).setActionButtonOnClickListener(null)
    }

    override fun onStart() {
        super.onStart()

        // Back goes to SearchFragment without adding to the back stack, so this screen is replaced
        // rather than stacked.
        view!!.findViewById<ImageView>(R.id.imageView_back).setOnClickListener {

            val fragment = SearchFragment.create()
            fragmentable?.replaceFragment(fragment, addToBackStack = false)
        }

        view!!.findViewById<InstantAutoComplete>(R.id.editText_search).let {
            // The same textWatcher instance must be passed to removeTextChangedListener in onStop,
            // otherwise it stays attached.
            it.addTextChangedListener(mViewModel.textWatcher)
            it.setOnEditorActionListener(mViewModel.editorActionListener)
        }

        view!!.findViewById<CarouselCardsRecyclerView>(R.id.recyclerView_carouselLists).let {
            (it.adapter as CardAdapter).run {
                carouselListener = getCarouselClickListener()
                itemListener = getContentClickListener()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        view!!.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(null)

        view!!.findViewById<InstantAutoComplete>(R.id.editText_search).let {
            it.removeTextChangedListener(mViewModel.textWatcher)
            it.setOnEditorActionListener(null)
        }

        view!!.findViewById<CarouselCardsRecyclerView>(R.id.recyclerView_carouselLists).let {
            (it.adapter as CardAdapter).run {
                // Cleared so clicks arriving while stopped are not handled.
                itemListener = null
                carouselListener = null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the adapter and observers are set up.
        applySearchArgument()

        view.findViewById<ImageView>(R.id.imageView_back).run {
            setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_arrow_back_white_24dp))
        }

        // Initialize carousel view
        view.findViewById<CarouselCardsRecyclerView>(R.id.recyclerView_carouselLists).run {
            // Created only when absent, so an adapter already present on the RecyclerView is
            // reused along with its state.
            if (adapter == null) {
                adapter = CardAdapter(freshStart, mViewModel.savedParcelables)
            }
        }

        // Set listener for the error placeholder's action button
        view.findViewById<PlaceholderView>(R.id.placeholder_error_view)
                .setActionButtonOnClickListener(mViewModel.clickListener)

        // Prepare autocomplete
        view.findViewById<InstantAutoComplete>(R.id.editText_search).run {
            setAdapter(SearchSuggestionsArrayAdapter(context, R.layout.item_autocomplete_search, R.id.textView_autocomplete_content, ArrayList<String>()))
            // Anchors the suggestion dropdown to the app bar instead of the text field.
            setDropDownAnchor(view.findViewById<AppBarLayout>(R.id.appBarLayout_search).id)
            onItemClickListener = mViewModel.itemClickListener
        }

        // Subscriptions are made on every view creation and removed in onDestroyView.
        observeCarousels()
        observeOptionsMenu()
        observeSearchResults()
        observeSuggestions()
    }

    private fun applySearchArgument() {
        // Fills the field, moves the cursor to the end and starts the search; e.g.
        // newInstance("news") gives text "news", cursor 4 and search("news"). Clearing the
        // arguments afterwards makes this happen only once, not on every re-created view.
        arguments?.getString("searched_string")?.let {
            view!!.findViewById<InstantAutoComplete>(R.id.editText_search).apply {
                setText(it)
                setSelection(text.length)
                mViewModel.search(it)
            }

            arguments?.clear()
        }
    }

    private fun observeCarousels() {
        // Each carousel list from the view model replaces the adapter's items.
        mViewModel.carousels.observe(this, Observer { carousels ->
            view!!.findViewById<CarouselCardsRecyclerView>(R.id.recyclerView_carouselLists).run {
                (adapter as CardAdapter).submitItems(carousels)
            }
        })
    }

    private fun observeSuggestions() {
        // Suggested search title autocompletion
        mViewModel.lastSearches.observe(this, Observer { response ->
            view!!.findViewById<InstantAutoComplete>(R.id.editText_search).run {
                (adapter as SearchSuggestionsArrayAdapter).apply {
                    // Suggestions are fully replaced; a null response or null data leaves the list
                    // empty.
                    clear()
                    addAll(response?.data?.map { it.title } ?: listOf())
                }
            }
        })
    }

    private fun observeSearchResults() {
        // The keyboard is hidden on every emission; a null result is ignored, and the placeholders
        // are updated only for a non-empty result.
        mViewModel.searchResults.observe(this, Observer {
            (activity as AppCompatActivity).hideSoftwareKeyboard()

            if (it != null) {
                mViewModel.buildCarousels(it)
                if (!it.isEmpty()) {
                    // The empty placeholder shows when data is missing or marked empty, and the
                    // error placeholder shows when the result is not a success.
                    view!!.findViewById<PlaceholderView>(R.id.placeholder_empty_view).makeVisible(it.data?.isResponseEmpty ?: true)
                    view!!.findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(!it.isSuccess)
                }
            }
        })
    }

    private fun observeOptionsMenu() {
        // A change of query invalidates the options menu so it is built again.
        mViewModel.searchQuery.observe(this, Observer {
            activity?.invalidateOptionsMenu()
        })
    }

}
