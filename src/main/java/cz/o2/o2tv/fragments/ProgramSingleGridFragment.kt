/*
 * Shows a grid of programs in a list fragment, filled from a view model that is fed according to
 * the grid type stored in the fragment's arguments. onCreate creates the view model, reads the
 * arguments to hand it a program list, a carousel or an empty controller, and builds the adapter.
 * onViewCreated then starts observing the program list, which drives the adapter and the loading
 * and empty states. Tapping a program opens its detail screen through fragmentable. Observers and
 * cached views are released with the view, and view model listeners in onDestroy.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.adapters.ProgramCarouselAdapter
import cz.o2.o2tv.adapter.GridAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.detail.CarouselProgramsViewModel as ProgramGridViewModel
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.fragments2.BaseListFragment
import cz.o2.o2tv.detail.ProgramDetailFragment2

open class ProgramSingleGridFragment : BaseListFragment() {

	private lateinit var viewModel: ProgramGridViewModel
	/**
	 * createAdapter returns this field, so any override of setupGrid must still assign it.
	 */
	protected lateinit var programListAdapter: GridAdapter<Any, RecyclerView.ViewHolder>
	private var clickListener: View.OnClickListener? = null

	/**
	 * Stored under PROGRAM_GRID_TYPE and read in readArguments to choose how the view model is
	 * fed; CAROUSEL_FILTER expects a Carousel under EXTRA_CAROUSEL.
	 */
	enum class ProgramSingleGridTypeEnum {
		DIMENSIONS_PROGRAMS,
		USER_SERIES,
		CAROUSEL_FILTER
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		viewModel = ViewModelProviders.of(this).get(ProgramGridViewModel::class.java)

		// readArguments feeds the view model, so it needs the assignment above to have run first.
		readArguments()
		setupGrid()
	}

	private fun readArguments() {
		// Without arguments the view model is left unfed and the grid type is never read.
		arguments ?: return

		// The list stored by newDimensionsInstance as an ArrayList is read back here with
		// getParcelableArrayList.
		when (arguments!!.getSerializable(PROGRAM_GRID_TYPE) as ProgramSingleGridTypeEnum) {
			ProgramSingleGridTypeEnum.DIMENSIONS_PROGRAMS -> {
				viewModel.setPrograms(arguments!!.getParcelableArrayList(KEY_DIMENSION_PROGRAMS)!!)
			}
			ProgramSingleGridTypeEnum.CAROUSEL_FILTER -> viewModel.setCarousel(arguments!!.getParcelable<Carousel>(EXTRA_CAROUSEL)!!)
			ProgramSingleGridTypeEnum.USER_SERIES -> viewModel.useEmptyController()
		}
	}

	private fun observeViewModel() {
		viewModel.programsLiveData.observe(this,
				object : Resource.ResourceObserver<List<Program>>() {
					// An error clears the grid and shows the empty state with its error flag set.
					override fun onError(code: Int, message: String?) {
						setPrograms(null)
						updateEmptyState(true, true)
					}

					// A resource with no data yet is treated as still loading.
					override fun onEmpty() {
						showLoading()
					}

					override fun onSuccess(data: List<Program>?) {
						setPrograms(data)
						// An empty or null list marks the grid empty without an error, e.g. an
						// empty list gives updateEmptyState(true, false).
						updateEmptyState(data == null || data.isEmpty(), false)
					}
				})
	}

	/**
	 * Keyed by view id; only found views are stored, so a missing view is looked up again on the
	 * next call.
	 */
	private val viewCache = HashMap<Int, View>()
	override fun findViewCached(resource: Int): View? {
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

	override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
		return programListAdapter
	}

	override fun createActionClickListener(): View.OnClickListener? {
		return clickListener
	}

	override val title: String? get() {
		return arguments?.getString(TITLE)
	}

	open fun setupGrid() {
		programListAdapter = ProgramCarouselAdapter(context).also {
			// Routes taps on grid items to onProgramPressed.
			it.itemSelectedCallback = this::onProgramPressed
		} as GridAdapter<Any, RecyclerView.ViewHolder>
	}

	private fun onProgramPressed(program: Program) {
		// Without a fragmentable host the tap is ignored.
		val replacer = fragmentable ?: return

		val programSpecificEpgId = program.epgId
		val title = program.name

		// Both values come from the recording, if any; a program without pvrProgram passes nulls
		// to the detail screen.
		val actualPosition = program.pvrProgram?.watchPosition?.toInt()
		val playTime = program.pvrProgram?.playTime

		replacer.replaceFragment(ProgramDetailFragment2.newInstance(programSpecificEpgId, title, actualPosition, playTime), addToBackStack = true)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Observing starts once the view exists and stops in onDestroyView, so updates only reach
		// a live view.
		observeViewModel()
	}

	private fun setPrograms(programs: List<Program>?) {
		programListAdapter.updateItems(programs)
	}

	override fun onDestroy() {
		super.onDestroy()
		viewModel.unregisterListeners()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		viewModel.programsLiveData.removeObservers(this)
		clearViews()
	}

	companion object {
		private const val PROGRAM_GRID_TYPE = "program_grid_type"
		private const val KEY_DIMENSION_PROGRAMS = "dimension_programs"
		private const val EXTRA_CAROUSEL = "carousel"
		private const val TITLE = "title"

		/**
		 * No program list is passed; readArguments calls useEmptyController for this type.
		 */
		fun newUserSeriesInstance(fragmentTitle: String): Fragment {
			val fragment = ProgramSingleGridFragment().also {
				val bundle = bundleOf(TITLE to fragmentTitle,
						PROGRAM_GRID_TYPE to ProgramSingleGridTypeEnum.USER_SERIES)
				it.arguments = bundle
			}
			return fragment
		}

		fun newDimensionsInstance(fragmentTitle: String, dimensionPrograms: List<Program>): Fragment {
			val fragment = ProgramSingleGridFragment().also {
				val bundle = bundleOf(KEY_DIMENSION_PROGRAMS to ArrayList(dimensionPrograms),
						TITLE to fragmentTitle,
						PROGRAM_GRID_TYPE to ProgramSingleGridTypeEnum.DIMENSIONS_PROGRAMS)

				it.arguments = bundle
			}
			return fragment
		}
	}

}
