/*
 * Runs a search screen in which a text field with autocomplete suggestions sits above a list of
 * carousels, all fed by a view model scoped to this fragment. onCreate must run first: it fetches
 * the view model and the two toolbar drawables that onViewCreated then uses. onViewCreated
 * installs the CardAdapter before onStart, onStop and the carousel observer cast it back, and it
 * registers the observers last. Typing switches the toolbar icon and hides or shows the carousels.
 * A non-blank query from the view model replaces this fragment with SearchFragment2. onDestroyView
 * detaches every listener and observer that onViewCreated attached.
 */
package cz.o2.o2tv.carousel3

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.base.ReplaceableFragmentActivity
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.adapters.SearchSuggestionsArrayAdapter
import cz.o2.o2tv.viewmodel.SearchViewModel2 as SearchViewModel
import cz.o2.o2tv.extensions2.makeVisible as setVisible
import cz.o2.o2tv.fragments2.BaseSearchFragment
import cz.o2.o2tv.utils.SpacingItemDecoration
import cz.o2.o2tv.views.InstantAutoComplete
import kotlinx.android.synthetic.main.fragment_search.*

/**
 * A fragment combining the search autocomplete bar with carousel lists.
 */
class SearchFragment : BaseSearchFragment() {

    companion object Factory {

        /**
         * Sets an empty Bundle so that the arguments are non-null from the start.
         */
        fun create(): Fragment {
            return SearchFragment().apply {
                arguments = Bundle()
            }
        }
    }

    // Only afterTextChanged acts: non-blank text shows the back arrow and blank text shows the
    // search icon, so a text of "  " keeps the search icon. Invalidating the options menu makes
    // the activity rebuild its menu for the new text.
    private val textWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            img_toolbar_search_icon.setImageDrawable(if (!s.isNullOrBlank()) backArrowDrawable else searchIconDrawable)
            activity?.invalidateOptionsMenu()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Search icon shown in the toolbar image when the search text is blank.
     */
    private var searchIconDrawable: Drawable? = null

    /**
     * Drawable with back arrow shown in the toolbar image when the search text is not blank.
     */
    private var backArrowDrawable: Drawable? = null

    // First forwards the language change to the base class listener. Then it re-reads every
    // localized label, and it redraws the carousel list only when updated is true.
    private var autoCompleteListener: Listener = object : Listener {
        override fun onChanged(newLanguage: String, updated: Boolean) {
            // Uses the superclass getter explicitly, because this class's listener getter returns
            // this same object and calling it would recurse.
            super@SearchFragment.listener.onChanged(newLanguage, updated)
            img_toolbar_search_icon.contentDescription = L.getString("search.toolbar.hint")
            editText_search.hint = L.getString("search.toolbar.hint")
            placeholder_empty.setMessage(L.getString("list.no.items.to.show"))
            placeholder_error_view.setMessage(L.getString("error.loading.data"))
            placeholder_error_view.setActionButtonText(L.getString("button.action.try.again"))
            updateCarouselNames()
            if (updated) {
                (recyclerView_carouselLists.adapter)?.notifyDataSetChanged()
            }
        }
    }

    // Assigned in onCreate, so it must not be touched from a field initializer or before onCreate.
    private lateinit var mViewModel: SearchViewModel

    override fun isLive(): Boolean {
        return true
    }

    override fun isRecorded(): Boolean {
        return true
    }

    override fun findCachedView(id: Int): View? = view?.findViewById(id)

    override val listener: Listener get() {
        return autoCompleteListener;
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rejects other hosts at attach time, so the ReplaceableFragmentActivity cast in
        // observeSearchQuery can only fail after a detach.
        if (context !is ReplaceableFragmentActivity) {
            throw IllegalStateException("Parent Activity must implement ReplaceableFragmentActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // The !! assertion holds here because onCreate runs after onAttach, when the activity is
        // set.
        searchIconDrawable = ContextCompat.getDrawable(activity!!, R.drawable.ic_search_white_24dp)
        backArrowDrawable = ContextCompat.getDrawable(activity!!, R.drawable.ic_arrow_back_white_24dp)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(img_toolbar_search_icon) {
            // Clearing the text fires the text watcher, which switches the icon back to the search
            // icon.
            setOnClickListener { editText_search.setText("") }
            setImageDrawable(searchIconDrawable)
        }
        setupAutoComplete()

        with(recyclerView_carouselLists) {
            // onStart, onStop and observeCarousels cast this adapter to CardAdapter, so any other
            // adapter type would throw ClassCastException.
            adapter = CardAdapter(freshStart, mViewModel.savedParcelables)
        }

        placeholder_error_view.setActionButtonOnClickListener(mViewModel.retryClickListener)

        // Only a device_type of "TABLET" gets a two-column vertical grid with spacing. Otherwise
        // this method sets no layout manager.
        val deviceType = this.context?.getString(R.string.device_type)
        if (deviceType != null && deviceType == "TABLET") {
            recyclerView_carouselLists.layoutManager = GridLayoutManager(this.context, 2, GridLayoutManager.VERTICAL, false)
            recyclerView_carouselLists.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.padding_4dp)))
        }
        // The observers come after both adapters exist, because their callbacks cast those
        // adapters.
        observeCarousels()
        observeSearchSuggestions()
        observeSearchQuery()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are released here rather than in onDestroyView because the view model lives as
        // long as the fragment, not its view.
        mViewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        with(editText_search) {
            autoCompleteResultAmountListener = null
            onItemClickListener = null
            setOnEditorActionListener(null)
            removeTextChangedListener(textWatcher)
        }
        // The observers use the fragment as owner, so they outlive the view; removing them
        // prevents duplicate observers when the view is recreated.
        mViewModel.carouselItems.removeObservers(this)
        mViewModel.searchResults.removeObservers(this)
        mViewModel.searchQuery.removeObservers(this)
        placeholder_error_view.setActionButtonOnClickListener(null)
        recyclerView_carouselLists.adapter = null
    }

    override fun onPause() {
        super.onPause()
        // Once cleared, the callback is installed again by SearchTouchListener on the next touch,
        // since it only installs one when none is set.
        editText_search.autoCompleteResultAmountListener = null
    }

    // The item listener is set only between onStart and onStop, so card clicks are handled only
    // while the fragment is started.
    override fun onStart() {
        super.onStart()
        (recyclerView_carouselLists.adapter as CardAdapter).itemListener = contentClickListener
    }

    override fun onStop() {
        super.onStop()
        (recyclerView_carouselLists.adapter as CardAdapter).itemListener = null
    }

    private fun setupAutoComplete() {
        with(editText_search) {
            setOnEditorActionListener(mViewModel.editorActionListener)
            addTextChangedListener(textWatcher)

            setOnTouchListener(SearchTouchListener(this, this@SearchFragment))
            // Anchoring the drop-down to the app bar places the suggestions below the whole bar
            // instead of below the field.
            setDropDownAnchor(appBarLayout_search.id)
            onItemClickListener = mViewModel.itemClickListener

            // The adapter starts empty and is filled only by observeSearchSuggestions.
            setAdapter(SearchSuggestionsArrayAdapter(context, R.layout.item_autocomplete_search, R.id.textView_autocomplete_content, mutableListOf()))
            setOnDismissListener(object : AutoCompleteTextView.OnDismissListener {
                override fun onDismiss() {
                    // On dismiss, a non-blank query keeps the carousels hidden and a blank one
                    // brings them back.
                    recyclerView_carouselLists.isGone = !editText_search.text.isNullOrBlank()
                }
            })
        }
    }

    private fun observeCarousels() {
        mViewModel.carouselItems.observe(this, Observer { carousels ->
            (recyclerView_carouselLists.adapter as CardAdapter).submitItems(carousels)
            // The error placeholder is shown only for a non-null empty list; a null list hides it.
            placeholder_error_view.setVisible(carousels != null && carousels.isEmpty())
            updateCarouselNames()
        })
    }

    private fun observeSearchSuggestions() {
        mViewModel.searchResults.observe(this, Observer {
            with(editText_search.adapter as SearchSuggestionsArrayAdapter) {
                clear()
                // Each result replaces all suggestions with the titles of its items, and a null
                // result or null data empties the list.
                addAll(it?.data?.map { it.title } ?: listOf<String>())
            }
        })
    }

    private fun observeSearchQuery() {
        mViewModel.searchQuery.observe(this, Observer<String> {
            // A query of " news " opens SearchFragment2 with "news". Because it is not added to
            // the back stack, going back skips this fragment.
            if (!it.isNullOrBlank() && activity is ReplaceableFragmentActivity) {
                (activity as ReplaceableFragmentActivity).replaceFragment(SearchFragment2.newInstance(it.trim()), addToBackStack = false)
            }
        })
    }

    /**
     * Updates names of carousels containing only name Id.
     */
    private fun updateCarouselNames() {
        // Mutates the items in place and does nothing while the value is null. Only ids "0" and
        // "1" get names, a missing string becomes "", and other ids are left unchanged.
        mViewModel.carouselItems.value?.forEach {
            when (it.id) {
                "0" -> it.name = L.getString("category.tv").orEmpty()
                "1" -> it.name = L.getString("category.movies").orEmpty()
            }
        }
    }

    /**
     * A touch listener for the search edit text view. On touch it registers a result amount listener
     * which shows the suggestions drop-down and hides the carousels when there are results or typed text.
     */
    private class SearchTouchListener(private val complete: InstantAutoComplete, private val fragment: SearchFragment) : View.OnTouchListener {

        /**
         * Installs the result-count callback at most once per registration. The callback shows the
         * drop-down and hides the carousels when there is at least one suggestion or any text. For
         * example, a count of 0 with empty text leaves the carousels visible. Returning false lets
         * the text field still handle the touch itself.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (complete.autoCompleteResultAmountListener == null) {
                complete.autoCompleteResultAmountListener = { listItemsCount: Int ->
                    val showSuggestions = listItemsCount > 0 || fragment.editText_search.text.isNotEmpty()
                    fragment.recyclerView_carouselLists.isGone = showSuggestions
                    if (showSuggestions) {
                        complete.showDropDown()
                    }
                }
            }
            return false
        }
    }
}
