/*
 * Shows the carousels of one subcategory in a recycler list, with placeholders for empty and error
 * states. The create factory stores a filter name and a title as arguments. onCreate passes the
 * filter to the view model, onViewCreated builds the CardAdapter and starts observing carousels,
 * and the observer fills the adapter and toggles the placeholders. Click listeners are attached to
 * the adapter in onStart and cleared in onStop, so they exist only while the fragment is started.
 * The carousel observers and the retry listener are dropped again in onDestroyView.
 */
package cz.o2.o2tv.carousel3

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
import cz.o2.o2tv.viewmodel.CarouselsViewModel as SubcategoryViewModel
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments2.BaseContentFragment
import kotlinx.android.synthetic.main.fragment_subcategory.*

class SubcategoryFragment : BaseContentFragment() {

    companion object Factory {
        private const val ARG_NAME = "filter_name"
        private const val ARG_TITLE = "category_title"

        /**
         * Arguments are the only way the filter reaches the fragment, so an instance built without
         * this method throws IllegalStateException in onCreate.
         */
        fun create(filterName: String, categoryTitle: String): Fragment {
            val f = SubcategoryFragment()
            f.arguments = Bundle().apply {
                putString(ARG_NAME, filterName)
                putString(ARG_TITLE, categoryTitle)
            }
            return f
        }
    }

    private lateinit var mViewModel: SubcategoryViewModel
    private var categoryTitle: String? = null

    // Resets the placeholder texts on every call and pushes the title only when the call reports
    // success. It reads the placeholder views, which works because BaseFragment keeps it
    // registered only between onViewCreated and onDestroyView.
    override val listener: Listener = Listener { _, success ->
        placeholder_empty_view.setMessage(L.getString("list.no.items.to.show"))
        placeholder_error_view.setMessage(L.getString("error.loading.data"))
        placeholder_error_view.setActionButtonText(L.getString("button.action.try.again"))

        if (success) {
            setTitle(title)
        }
    }

    // Falls back to the default title entry and then to an empty string, so the result is never
    // null, even without a title argument.
    override val title: String
        get() = categoryTitle ?: L.getString("subcategory.default.title") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewModel = ViewModelProviders.of(this).get(SubcategoryViewModel::class.java)

        // The filter name is mandatory: a missing value, or no arguments at all, throws before the
        // view model is used. The title below is optional.
        arguments?.getString(ARG_NAME)?.let {
            mViewModel.setFilter(it)

        } ?: throw IllegalStateException("Required filter name is not provided. Use newInstance() method to provide arguments.")

        arguments?.getString(ARG_TITLE)?.let {
            categoryTitle = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.unregisterListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_subcategory, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers use the fragment itself as lifecycle owner, which outlives its view, so
        // without this a recreated view would add a second observer next to the old one.
        mViewModel.carousels.removeObservers(this)
        placeholder_error_view.setActionButtonOnClickListener(null)
    }

    override fun onStart() {
        super.onStart()
        val recycler = recyclerView_carouselLists
        (recycler.adapter as CardAdapter).itemListener = this@SubcategoryFragment.contentClickListener
        (recycler.adapter as CardAdapter).carouselListener = this@SubcategoryFragment.carouselClickListener
    }

    override fun onStop() {
        super.onStop()
        val recycler = recyclerView_carouselLists
        (recycler.adapter as CardAdapter).itemListener = null
        (recycler.adapter as CardAdapter).carouselListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The new adapter receives the parcelables saved in the view model together with the base
        // class's freshStart flag.
        recyclerView_carouselLists.adapter =
                CardAdapter(freshStart, mViewModel.getSavedParcelables())
        placeholder_error_view.setActionButtonOnClickListener(mViewModel.reloadClickListener)
        observeCarousels()
    }

    private fun showPlaceholders(isEmpty: Boolean, isError: Boolean) {
        placeholder_empty_view.makeVisible(isEmpty)
        placeholder_error_view.makeVisible(isError)
    }

    private fun observeCarousels() {
        mViewModel.carousels.observe(this, object : Resource.ResourceObserver<List<Carousel>>() {
            override fun onSuccess(data: List<Carousel>?) {
                val recycler = recyclerView_carouselLists
                (recycler.adapter as CardAdapter).submitItems(data)
                // Only a non-null empty list shows the empty placeholder: an empty list shows it,
                // while null data shows neither placeholder.
                showPlaceholders(data?.isEmpty() == true, false)
            }

            override fun onEmpty() {
                // onEmpty hides both placeholders rather than showing the empty one.
                showPlaceholders(isEmpty = false, isError = false)
            }

            override fun onError(reason: Int, message: String?) {
                showPlaceholders(isEmpty = false, isError = true)
            }
        })
    }
}
