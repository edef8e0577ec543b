/*
 * Shows the content history in the list that BaseListFragment manages. onCreate creates the view
 * model and the adapter, and the adapter's item callback opens the programme detail. onViewCreated
 * then feeds the history LiveData into the adapter and the empty state. Both lateinit fields are
 * set in onCreate, so createAdapter and createActionClickListener must not run before it.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.adapters.ContentHistoryCarouselAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.nangu.ContentHistory
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.fragments2.BaseListFragment
import cz.o2.o2tv.viewmodel.detail.ContentHistoryViewModel
import org.jetbrains.anko.bundleOf

/**
 * Grid of the programmes the user has watched (content history); a tap opens the programme detail
 * at the watched position.
 */
class HistoryFragment : BaseListFragment() {

    private lateinit var viewModel: ContentHistoryViewModel
    private lateinit var historyAdapter: ContentHistoryCarouselAdapter

    /**
     * Read from the arguments that newInstance sets; it is null when the fragment was built
     * without them.
     */
    override val title get() = arguments?.getString(ARGUMENT_TITLE)

    override fun createAdapter() = historyAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun createActionClickListener(): View.OnClickListener = viewModel.clickListener

    override fun findViewCached(id: Int): View? = view?.findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ContentHistoryViewModel::class.java)
        historyAdapter = ContentHistoryCarouselAdapter(context).apply { itemSelectedCallback = { onHistoryPressed(it) } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and a
        // re-created view subscribes again.
        viewModel.historyData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<List<ContentHistory>>() {
            // An empty resource only shows loading and leaves the adapter's current items in
            // place.
            override fun onEmpty() = showLoading()

            // An error clears the items and shows the empty state with its second flag set, unlike
            // a successful empty result.
            override fun onError(code: Int, message: String?) {
                historyAdapter.updateItems(null)
                updateEmptyState(true, true)
            }

            override fun onSuccess(data: List<ContentHistory>?) {
                historyAdapter.updateItems(data)
                // A null list and an empty list both show the empty state.
                updateEmptyState(data.isNullOrEmpty(), false)
            }
        })
    }

    private fun onHistoryPressed(history: ContentHistory) {
        // watchPosition and playTime are passed on as Int; a null playTime stays null.
        fragmentable?.replaceFragment(ProgramDetailFragment2.newInstance(history.contentId, history.fullName,
                history.watchPosition.toInt(), history.playTime?.toInt()), addToBackStack = true)
    }

    companion object {
        private const val ARGUMENT_TITLE = "title"

        /**
         * A null title is stored as it is, so title then returns null.
         */
        fun newInstance(title: String?): Fragment = HistoryFragment().apply { arguments = bundleOf(ARGUMENT_TITLE to title) }
    }
}
