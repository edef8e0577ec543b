/*
 * Shows the video library: a recycler of carousels plus empty and error placeholders, driven by
 * the carouselData of a view model. onCreateView inflates the layout and tunes the recycler's
 * caches. onViewCreated attaches a CardAdapter, wires the error placeholder's retry button to the
 * view model and starts observing. Card and carousel click listeners are attached only between
 * onStart and onStop. A language change refreshes the placeholder texts, and a country change also
 * rebinds every carousel; everything tied to the view is released in onDestroyView.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.CarouselViewModel2 as VideoLibraryViewModel
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.BaseContentFragment
import cz.o2.o2tv.utils.CarouselCardsRecyclerView
import cz.o2.o2tv.views.PlaceholderView

class VideoLibraryFragment : BaseContentFragment() {

	private lateinit var viewModel: VideoLibraryViewModel

	private val languageListener: Listener = object : Listener {
		override fun onChanged(language: String, countryChanged: Boolean) {
			// Uses the inherited listener explicitly because the listener property is overridden
			// to return this object, so calling it would recurse forever.
			super@VideoLibraryFragment.listener.onChanged(language, countryChanged)
			(findChildView(R.id.placeholder_empty_view) as PlaceholderView).
					message = L.getString("list.no.items.to.show")

			(findChildView(R.id.placeholder_error_view) as PlaceholderView).apply {
				message = L.getString("error.loading.data")
				actionButtonText = L.getString("button.action.try.again")
			}

			// A language-only change updates just the placeholder texts; the cards are rebound
			// only when the country changed.
			if (countryChanged) {
				(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView).adapter?.notifyDataSetChanged()
			}
		}
	}

	/**
	 * Replaces the inherited listener with languageListener, which still forwards to the inherited
	 * one first.
	 */
	override val listener get() = languageListener

	override val title get() = L.getString("navigation.video.title")

	override fun isLive() = true

	override fun isRecorded() = true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		viewModel = ViewModelProviders.of(this).get(VideoLibraryViewModel::class.java)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.fragment_video_library, container, false)

		// drawing cache and a larger item view cache for the carousel list
		(root.findViewById(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView).apply {
			isDrawingCacheEnabled = true
			drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
			// Keeps up to five off-screen carousel rows without rebinding them.
			setItemViewCacheSize(5)
		}

		return root
	}

	/**
	 * Holds views by id for findChildView; only found views are stored, and clearViews empties it
	 * in onDestroyView so no entry outlives its view.
	 */
	private val viewCache = HashMap<Int, View>()

	fun findChildView(resource: Int): View? {
		if (viewCache.containsKey(resource)) {
			return viewCache[resource]
		}
		val v = view?.findViewById<View?>(resource) ?: return null
		viewCache[resource] = v
		return v
	}

	override fun clearViews() {
		viewCache.clear()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView).adapter =
				CardAdapter(freshStart, viewModel.getSavedParcelables())

		(findChildView(R.id.placeholder_error_view) as PlaceholderView).setActionButtonOnClickListener(viewModel.clickListener)

		// Started after the adapter is set, because onSuccess casts the adapter to CardAdapter.
		observeCarousels()
	}

	/**
	 * The two flags are independent, e.g. an error calls (false, true), hiding the empty
	 * placeholder and showing the error one.
	 */
	private fun updatePlaceholders(shouldBeVisible: Boolean, isError: Boolean) {
		(findChildView(R.id.placeholder_empty_view) as PlaceholderView).
				makeVisible(shouldBeVisible)

		(findChildView(R.id.placeholder_error_view) as PlaceholderView).
				makeVisible(isError)
	}

	private fun observeCarousels() {
		viewModel.carouselData.observe(this,
				object : Resource.ResourceObserver<List<Carousel>>() {
					override fun onError(code: Int, message: String?) {
						updatePlaceholders(false, true)
					}

					// No data yet hides both placeholders.
					override fun onEmpty() {
						updatePlaceholders(false, false)
					}

					override fun onSuccess(data: List<Carousel>?) {
						(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView)
								.let {
									(it.adapter as CardAdapter).submitItems(data)
								}

						// The empty placeholder appears only for a non-null empty list; null data
						// hides both placeholders.
						updatePlaceholders(data != null && data.isEmpty(), isError = false)
					}
				})
	}

	override fun onStart() {
		// The adapter set in onViewCreated gets its listeners here and loses them in onStop, so
		// clicks are only handled while the fragment is started.
		super.onStart()
		(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView)
				.run {
					(adapter as CardAdapter).itemListener = contentClickListener
					(adapter as CardAdapter).carouselListener = carouselClickListener
				}
	}

	override fun onStop() {
		super.onStop()
		(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView)
				.run {
					(adapter as CardAdapter).itemListener = null
					(adapter as CardAdapter).carouselListener = null
				}
	}

	override fun onDestroy() {
		super.onDestroy()
		viewModel.unregisterListeners()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The retry listener and adapter are detached below, and clearViews runs last so these
		// lookups can still use the cached views.
		viewModel.carouselData.removeObservers(this)
		(findChildView(R.id.placeholder_error_view) as PlaceholderView).setActionButtonOnClickListener(null)
		(findChildView(R.id.recyclerView_carouselLists) as CarouselCardsRecyclerView).adapter = null
		clearViews()
	}

	companion object {
		fun newInstance(): Fragment {
			return VideoLibraryFragment().also {
				it.arguments = Bundle()
			}
		}
	}
}
