/*
 * Shows programs in a two-tab grid, one tab for available programs and one for future ones, fed by
 * a view model. The view model is set up from one of three argument bundles: a carousel, a search
 * query, or a program id for related programs. onCreate gets the view model and applies the
 * arguments, and onViewCreated builds both adapters before the parent setup runs. onSectionLoaded
 * then observes each tab's data and pushes it into that tab's adapter. Each tab's scroll state is
 * kept in the view model's savedParcelables between onPause and the next data update.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.ProgramCarouselAdapter2 as ProgramGridAdapter
import cz.o2.o2tv.adapter.GridAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.extensions.applyIfNotNull2
import cz.o2.o2tv.viewmodel.detail.ProgramViewModel as ProgramGridViewModel
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.ContentType
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.fragments2.TwoTabsGridFragment
import cz.o2.o2tv.fragments2.TwoTabsGridFragment.DoubleListPagerAdapter
import cz.o2.o2tv.fragments2.TwoTabsGridFragment.Section
import cz.o2.o2tv.detail.ProgramDetailFragment2
import cz.o2.o2tv.detail.RelatedProgramsFragment
import cz.o2.o2tv.detail.SerialDetailFragment
import cz.o2.o2tv.views.RecyclerViewWithEmpty

/**
 * Open so that subclasses can override initAdapters and reach the protected adapters.
 */
open class ProgramGridFragment : TwoTabsGridFragment() {
    /**
     * Returns null while no view exists, before onViewCreated or after the view is destroyed.
     */
    override fun findCachedView(id: Int): View? = view?.findViewById(id)


    /**
     * Stored as a Serializable under "program_grid_type", and applyArguments switches on it.
     */
    enum class ProgramGridTypeEnum {
        RELATED_PROGRAMS,
        CAROUSEL_FILTER,
        SEARCH_RESULTS
    }

    companion object Factory {
        /**
         * Each factory writes "title" plus one type-specific key; applyArguments reads these same
         * keys, so the names must stay in step.
         */
        fun newCarouselInstance(carousel: Carousel): Fragment =
                ProgramGridFragment().also {
                    it.arguments = bundleOf("carousel" to carousel,
                                            "title" to carousel.name,
                                            "program_grid_type" to ProgramGridTypeEnum.CAROUSEL_FILTER)
                }

        fun newSearchInstance(searchQuery: String): Fragment =
                ProgramGridFragment().also {
                    it.arguments = bundleOf("search_query" to searchQuery,
                                            "title" to searchQuery,
                                            "program_grid_type" to ProgramGridTypeEnum.SEARCH_RESULTS)
                }

        fun newRelatedInstance(fragmentTitle: String, programId: Long): Fragment =
                ProgramGridFragment().also {
                    it.arguments = bundleOf("program_id" to programId,
                                            "title" to fragmentTitle,
                                            "program_grid_type" to ProgramGridTypeEnum.RELATED_PROGRAMS)
                }
    }

    /**
     * Set in onCreate; every other member assumes it is already initialised.
     */
    private lateinit var mViewModel: ProgramGridViewModel
    protected lateinit var mAvailableProgramsAdapter: GridAdapter<Any, RecyclerView.ViewHolder>
    protected lateinit var mFutureProgramsAdapter: GridAdapter<Any, RecyclerView.ViewHolder>

    /**
     * Null when there are no arguments or the bundle has no "title".
     */
    override val title get() = arguments?.getString("title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the view model and its saved scroll states outlive view
        // recreation.
        mViewModel = ViewModelProviders.of(this).get(ProgramGridViewModel::class.java)
        // Must follow the view model lookup, because applyArguments calls the view model's init
        // methods.
        applyArguments()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Done in onDestroy rather than onDestroyView, since the view model outlives the view.
        mViewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers use the fragment, not the view, as lifecycle owner. Without removal here,
        // a recreated view would call onSectionLoaded again and add a second observer.
        mViewModel.availableProgramsData.removeObservers(this)
        mViewModel.futureProgramsData.removeObservers(this)
    }

    override fun onPause() {
        super.onPause()
        // Saves each page's list layout state under "pager_adapter_position" plus the page index,
        // for example "pager_adapter_position1". Pages without a view or list are skipped.
        for (position in 0 until (requireView().findViewById<ViewPager>(R.id.pager).adapter
                as DoubleListPagerAdapter).count) {
            val view = (requireView().findViewById<ViewPager>(R.id.pager).adapter
                    as DoubleListPagerAdapter).getViewAt(position)
            val layoutManager = view?.findViewById<RecyclerViewWithEmpty>(R.id.recyclerView)?.layoutManager
            layoutManager?.onSaveInstanceState()?.apply {
                mViewModel.savedParcelables["pager_adapter_position$position"] = this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // createSectionAdapter returns the lateinit adapters, so they must exist before the
        // parent's setup can ask for them.
        initAdapters()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createSectionAdapter(
                                section: Section): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return when (section) {
            Section.AVAILABLE -> mAvailableProgramsAdapter
            Section.FUTURE -> mFutureProgramsAdapter
        }
    }

    /**
     * On success, null data is not treated as empty, because null == true is false. On error, the
     * tab is cleared and flagged as empty with an error. A Resource in its empty state shows
     * loading.
     */
    override fun onSectionLoaded(section: Section) {
        when (section) {
            Section.AVAILABLE -> mViewModel.availableProgramsData
            Section.FUTURE -> mViewModel.futureProgramsData
        }.observe(this, object : Resource.ResourceObserver<List<Program>>() {

            override fun onSuccess(data: List<Program>?) {
                showSectionPrograms(section, data)
                selectFutureTabIfEmpty()
                updateSectionState(section, data?.isEmpty() == true, false)
            }

            override fun onError(code: Int, message: String?) {
                showSectionPrograms(section, null)
                updateSectionState(section, true, true)
            }

            override fun onEmpty() {
                showSectionLoading(section)
            }
        })
    }

    override fun onRefreshRequested() {
        mViewModel.refresh()
    }

    /**
     * The two tabs get separate instances of the same adapter type, cast unchecked to the generic
     * GridAdapter.
     */
    protected open fun initAdapters() {
        mAvailableProgramsAdapter = ProgramGridAdapter(context).apply {
            clickCallback = ::onProgramPressed
        } as GridAdapter<Any, RecyclerView.ViewHolder>
        mFutureProgramsAdapter = ProgramGridAdapter(context).apply {
            clickCallback = ::onProgramPressed
        } as GridAdapter<Any, RecyclerView.ViewHolder>
    }

    // Apply arguments, if any
    private fun applyArguments() {
        arguments?.let {
            // Assumes the arguments came from a Factory method. Without "program_grid_type", the
            // cast fails.
            when (it.getSerializable("program_grid_type") as ProgramGridTypeEnum) {
                ProgramGridTypeEnum.RELATED_PROGRAMS -> {
                    // getLong yields 0 when "program_id" is missing.
                    mViewModel.initControllerById(it.getLong("program_id"))
                }

                ProgramGridTypeEnum.CAROUSEL_FILTER -> {
                    // The !! relies on newCarouselInstance having stored the carousel.
                    val carousel: Carousel = it.getParcelable("carousel")!!
                    mViewModel.initCarouselController(carousel)
                }

                ProgramGridTypeEnum.SEARCH_RESULTS -> {
                    mViewModel.initSearchController(it.getString("search_query")!!)
                }
            }
        }
    }

    private fun onProgramPressed(program: Program) {
        // The serial screen opens only for SERIAL content with seriesInfo present, and a missing
        // series name becomes "". Everything else opens program detail, with the watch position
        // narrowed to Int.
        val fragment = if (program.contentType == ContentType.SERIAL && program.seriesInfo != null) {
            SerialDetailFragment.newInstance(program.epgId, program.seriesInfo!!.seriesName ?: "")
        } else {
            ProgramDetailFragment2.newInstance(program.epgId, program.name,
                    program.pvrProgram?.watchPosition?.toInt(), program.pvrProgram?.playTime)
        }
        // Does nothing when fragmentable is null.
        fragmentable?.replaceFragment(fragment, addToBackStack = true)
    }

    private fun restorePagerPosition(section: Section) {
        // Reads the state that onPause stored under this section's position, using the same key
        // format.
        mViewModel.savedParcelables[
                "pager_adapter_position${section.position}"].run {
            (requireView().findViewById<ViewPager>(R.id.pager).adapter as
                    DoubleListPagerAdapter).getViewAt(
                    section.position)?.findViewById<RecyclerViewWithEmpty>(
                    R.id.recyclerView)?.layoutManager?.onRestoreInstanceState(this)
        }
    }

    private fun showSectionPrograms(section: Section, programs: List<Program>?) {
        when (section) {
            Section.AVAILABLE -> mAvailableProgramsAdapter.updateItems(programs)
            Section.FUTURE -> mFutureProgramsAdapter.updateItems(programs)
        }
        // Runs after updateItems so that the saved scroll offset applies to the new items.
        restorePagerPosition(section)
    }

    // Switches to the future tab when no program is available yet but future ones exist
    private fun selectFutureTabIfEmpty() {
        // These are the Resource wrappers, not the lists themselves.
        val availableData = mViewModel.availableProgramsData.value
        val futureData = mViewModel.futureProgramsData.value
        // Switches tabs only when neither Resource is in its empty state, the available list is
        // empty and the future list is not. For example, available [] and future [p1] selects the
        // FUTURE page.
        applyIfNotNull2(availableData?.isEmpty(), futureData?.isEmpty()) { availableEmpty, futureEmpty ->
            if (!availableEmpty && !futureEmpty &&
                    availableData?.data?.isEmpty() == true && futureData?.data?.isNotEmpty() == true) {
                requireView().findViewById<ViewPager>(R.id.pager).currentItem = Section.FUTURE.position
            }
        }
    }

    /**
     * Opens RelatedProgramsFragment with the same id, name, position and play time that program
     * detail receives.
     */
    fun showProgramDetail(program: Program) {
        fragmentable?.replaceFragment(RelatedProgramsFragment.Companion.newInstance(program.epgId, program.name,
                program.pvrProgram?.watchPosition?.toInt(), program.pvrProgram?.playTime),
                addToBackStack = true)
    }
}
