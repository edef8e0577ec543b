/*
 * Builds the home screen: a list of carousels fed by a view model, empty and error placeholders,
 * and a player preview hosted as a child fragment. The view model is created in onCreate and
 * released in onDestroy. Each view gets a CardAdapter and two LiveData observers in onViewCreated,
 * which onDestroyView removes. Between onStart and onStop the adapter holds the click and rating
 * listeners. A negative click on a rating card opens feedback for a dislike card or the app store
 * page for a like card.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.pelvalin.o2.o2tv.player.connectivity.ConnectivityMonitor
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.carousel.AppRatingListener
import cz.o2.o2tv.core.models.AppRatingItem
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.common.ListingMarker
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.RatingViewModel as HomeViewModel
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.BaseContentFragment
import cz.o2.o2tv.browse.player.WifiPlaybackFragment
import cz.o2.o2tv.utils.UrlOpener
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseContentFragment() {

    private lateinit var mViewModel: HomeViewModel
    private val ratingListener = object : AppRatingListener {
        override fun onPositiveClick(ratingCard: AppRatingItem) {
            // The view model receives false for a positive click and true for a negative one.
            mViewModel.onRatingResult(ratingCard, false)
        }
        override fun onNegativeClick(ratingCard: AppRatingItem) {
            mViewModel.onRatingResult(ratingCard, true)

            if (ratingCard is AppRatingItem.DislikeRatingCard) {
                // The feedback screen goes on the back stack, so Back returns to home.
                fragmentable?.replaceFragment(FeedbackFragment.newInstance(), addToBackStack = true)
            } else if (ratingCard is AppRatingItem.LikeRatingCard) {
                UrlOpener.INSTANCE.openAppStorePage(requireContext())
            }
        }
    }

    private var loadingListener: Listener = object : Listener {
        override fun onChanged(key: String, refresh: Boolean) {
            // The base class listener runs first, then the placeholder texts are reloaded from the
            // localized strings.
            super@HomeFragment.listener.onChanged(key, refresh)
            placeholder_error_view.setMessage(L.getString("error.loading.data"))
            placeholder_error_view.setActionButtonText(L.getString("button.action.try.again"))
            placeholder_empty_view.setMessage(L.getString("list.no.items.to.show"))
            // A refresh rebinds every item, not just the changed ones.
            if (refresh) recyclerView_carouselLists.adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(): Fragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Each flag independently shows or hides its placeholder.
    private fun showPlaceholders(emptyVisible: Boolean, errorVisible: Boolean) {
        placeholder_empty_view.makeVisible(emptyVisible)
        placeholder_error_view.makeVisible(errorVisible)
    }

    /**
     * Starts observing carousel items and sets them as items to adapter.
     */
    private fun observeCarousels() {
        // An error shows only the error placeholder, and onEmpty hides both. A successful result
        // with a null or empty list shows the empty placeholder.
        mViewModel.carouselItems.observe(this, object : Resource.ResourceObserver<List<ListingMarker>>() {
            override fun onError(code: Int, message: String) {
                showPlaceholders(false, true)
            }

            override fun onEmpty() {
                showPlaceholders(false, false)
            }

            override fun onSuccess(items: List<ListingMarker>?) {
                (recyclerView_carouselLists.adapter as CardAdapter).submitItems(items)
                showPlaceholders(items.isNullOrEmpty(), false)
            }
        })
    }


    /**
     * Check play on wifi setting.
     * Starts observing and play stream in player.
     */
    private fun observePlayerPreview() {
       mViewModel.playerState.observe(this, Observer<MediaStream> { mediaStream ->
            mediaStream?.let {
                val context = context!!
                textView_playerPreviewName.text = it.name
                val connectivity = ConnectivityMonitor(context.applicationContext)
                // The second argument is true on Wi-Fi or when the play-on-Wi-Fi-only setting
                // (default true) is off. For example, on mobile data with the default setting it
                // is false.
                childFragmentManager.beginTransaction()
                        .replace(R.id.cardView_playerPreview, WifiPlaybackFragment.Companion.newInstance(
                                it,
                                connectivity.isWifi() || !Settings.INSTANCE.getBoolean(R.string.profile_key_play_on_wifi_only, true)))
                        .commit()
                // The monitor is used only for this one check, so it is unregistered right away.
                connectivity.unregister()
            }
        })
    }

    override fun getStreamId() = L.getString("navigation.home.title")

    override val title get() = ""

    // The base class reads this property, so loading changes reach loadingListener.
    override val listener get() = loadingListener

    override fun isRecorded() = true

    override fun isLive() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment and outlives view recreation.
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        view.recyclerView_carouselLists.apply {
            setDrawingCacheEnabled(true)
            setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
            // Keeps up to five off-screen item views for reuse without rebinding.
            setItemViewCacheSize(5)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with onCreate, because the view model lives as long as the fragment, not its
        // view.
        mViewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers use the fragment as owner and are added again on every onViewCreated, so
        // skipping this removal would stack duplicates when the view is recreated.
        mViewModel.carouselItems.removeObservers(this)
        mViewModel.playerState.removeObservers(this)
        placeholder_error_view.setActionButtonOnClickListener(null)
        // Detaching the adapter lets the discarded RecyclerView release it.
        recyclerView_carouselLists.adapter = null
    }

    override fun onStart() {
        super.onStart()
        // The listeners are attached only while the fragment is started, and onStop clears them.
        recyclerView_carouselLists.apply {
            (adapter as CardAdapter).itemListener = contentClickListener
            (adapter as CardAdapter).carouselListener = carouselClickListener
            (adapter as CardAdapter).ratingListener = ratingListener
        }
    }

    override fun onStop() {
        super.onStop()
        recyclerView_carouselLists.apply {
            (adapter as CardAdapter).itemListener = null
            (adapter as CardAdapter).carouselListener = null
            (adapter as CardAdapter).ratingListener = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView_carouselLists.apply {
            // The adapter gets freshStart and the view model's saved parcelables.
            setAdapter(CardAdapter(freshStart, mViewModel.savedParcelables))
        }
        // The retry button on the error placeholder is handled by the view model.
        placeholder_error_view.setActionButtonOnClickListener(mViewModel.onClickListener)
        appBar.setExpanded(true)
        // Observation starts after the adapter is set, because the success callback casts it to
        // CardAdapter.
        observeCarousels()
        observePlayerPreview()
    }
}
