/*
 * Shows a grid of movies supplied by a CarouselViewModel, set up through four factory functions
 * that store a grid type and its inputs in the arguments bundle. In onCreate the view model is
 * obtained, readArguments uses the grid type to pick which controller the view model initializes,
 * and the adapter is built. Once the view exists, the movie list resource is observed, and each
 * emission refills the adapter and sets the empty state. Tapping a movie opens its detail screen
 * on the back stack.
 */
package cz.o2.o2tv.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.adapters.MovieCarouselAdapter
import cz.o2.o2tv.adapter.GridAdapter
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.detail.CarouselViewModel
import cz.o2.o2tv.fragments2.BaseListFragment
import cz.o2.o2tv.detail.MovieDetailFragment
import org.jetbrains.anko.bundleOf

/**
 * Fragment showing movies in grid layout
 */
open class MovieGridFragment : BaseListFragment() {

    private lateinit var viewModel: CarouselViewModel
    private lateinit var movieAdapter: GridAdapter<Any, RecyclerView.ViewHolder>

    /**
     * Null when the fragment has no arguments or the key is absent.
     */
    override val title get() = arguments?.getString(ARGUMENT_TITLE)

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> = movieAdapter

    override fun createActionClickListener(): View.OnClickListener =
        onRefreshDataClickListenerLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before readArguments, because every branch there calls an init method on the
        // view model.
        viewModel = ViewModelProviders.of(this).get(CarouselViewModel::class.java)
        readArguments()
        initAdapter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are released only when the fragment itself is destroyed, not when just its
        // view is torn down.
        viewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // observeMovies registers with the fragment as owner, not the view's lifecycle. Without
        // this removal, a recreated view would add a second observer and handle every emission
        // twice.
        viewModel.movieListData.removeObservers(this)
        clearViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeMovies()
    }

    private fun initAdapter() {
        // The callback is set before the adapter is stored, so every item tap reaches
        // handleMoviePressed.
        movieAdapter = MovieCarouselAdapter(context).apply {
            itemSelectedCallback = { movie -> handleMoviePressed(movie) }
        } as GridAdapter<Any, RecyclerView.ViewHolder>
    }

    private fun readArguments() {
        arguments?.let { args ->
            var carousel: Carousel? = null
            // The factory functions always store a grid type. A bundle without one fails this
            // cast, and carousel or query values missing for the chosen type fail the non-null
            // assertions below.
            when (args.getSerializable(ARGUMENT_GRID_TYPE) as MovieGridType) {
                MovieGridType.RELATED_MOVIES -> {
                    val movieId = args.getInt(ARGUMENT_MOVIE_ID)
                    viewModel.initControllerById(movieId)
                }
                MovieGridType.CAROUSEL_FILTER -> {
                    carousel = args.getParcelable<Carousel>(ARGUMENT_CAROUSEL)!!
                    viewModel.initCarouselController(carousel)
                }
                MovieGridType.PURCHASED_MOVIES -> {
                    carousel = args.getParcelable<Carousel>(ARGUMENT_CAROUSEL)!!
                    val purchasedMovies = args.getBoolean(ARGUMENT_PURCHASED_MOVIES)
                    // Purchased grids pass their flag with adult set to false, and adult grids do
                    // the reverse. newCarouselMovies(c, true, true) therefore yields a purchased
                    // grid whose stored adult flag is never read.
                    viewModel.initCarouselFilterController(carousel, purchasedMovies, false)
                }
                MovieGridType.ADULT_MOVIES -> {
                    carousel = args.getParcelable<Carousel>(ARGUMENT_CAROUSEL)!!
                    val adultsMovies = args.getBoolean(ARGUMENT_ADULTS_MOVIES)
                    viewModel.initCarouselFilterController(carousel, false, adultsMovies)
                }
                MovieGridType.SEARCH_RESULTS -> {
                    val searchQuery = args.getString(ARGUMENT_SEARCH_QUERY)!!
                    viewModel.initSearchController(searchQuery)
                }
            }
        }
    }

    private fun observeMovies() {
        viewModel.movieListData.observe(this,
            object : Resource.ResourceObserver<List<Movie>>() {

                // An empty resource is treated as still loading, not as an empty result.
                override fun onEmpty() {
                    showLoading()
                }

                override fun onError(code: Int, message: String) {
                    // Passing null clears the grid. The second flag marks the empty state as
                    // caused by an error.
                    handleMoviesLoaded(null)
                    updateEmptyState(true, true)
                }

                override fun onSuccess(data: List<Movie>?) {
                    handleMoviesLoaded(data)
                    // Both a null list and [] give (true, false). One movie gives (false, false).
                    updateEmptyState(data == null || data.isEmpty(), false)
                }
            })
    }

    /**
     * Lazy, so viewModel is read on first use after onCreate has assigned it. Reading it eagerly
     * at construction would hit an uninitialized lateinit.
     */
    private val onRefreshDataClickListenerLazy: View.OnClickListener by lazy {
        viewModel.clickListener
    }

    private fun handleMoviePressed(movie: Movie) {
        // The tap is ignored when fragmentable is null.
        fragmentable?.let {
            val detail = MovieDetailFragment.newInstance(
                movie.entityId,
                movie.title,
                movie.watchPosition,
                movie.playTime)

            it.replaceFragment(detail, addToBackStack = true)
        }
    }

    private fun handleMoviesLoaded(movies: List<Movie>?) {
        movieAdapter.updateItems(movies)
    }

    /**
     * Created on first lookup and cleared in onDestroyView, so views from a previous layout are
     * never returned.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViews() {
        viewCache?.clear()
    }

    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id that was not found is stored as null, which reads the same as absent, so it is
        // searched for again on the next call.
        var view = viewCache!![viewId]
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null without touching
            // the cache.
            val parent = getView() ?: return null
            view = parent.findViewById(viewId)
            viewCache!![viewId] = view
        }

        return view
    }

    enum class MovieGridType {
        RELATED_MOVIES,
        CAROUSEL_FILTER,
        SEARCH_RESULTS,
        PURCHASED_MOVIES,
        ADULT_MOVIES
    }

    companion object Factory {
        private const val ARGUMENT_TITLE = "title"
        private const val ARGUMENT_MOVIE_ID = "movie_id"
        private const val ARGUMENT_CAROUSEL = "carousel"
        private const val ARGUMENT_SEARCH_QUERY = "search_query"
        private const val ARGUMENT_PURCHASED_MOVIES = "purchased_movies"
        private const val ARGUMENT_ADULTS_MOVIES = "adults_movies"
        private const val ARGUMENT_GRID_TYPE = "movie_grid_type"

        fun newCarouselFilter(carousel: Carousel): Fragment {
            return MovieGridFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_CAROUSEL to carousel,
                    ARGUMENT_TITLE to carousel.name,
                    ARGUMENT_GRID_TYPE to MovieGridType.CAROUSEL_FILTER
                )
            }
        }

        fun newCarouselMovies(carousel: Carousel, purchasedMovies: Boolean, adultsMovies: Boolean): Fragment {
            return MovieGridFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_CAROUSEL to carousel,
                    ARGUMENT_PURCHASED_MOVIES to purchasedMovies,
                    ARGUMENT_ADULTS_MOVIES to adultsMovies,
                    ARGUMENT_TITLE to carousel.name,
                    ARGUMENT_GRID_TYPE to if (purchasedMovies) {
                        MovieGridType.PURCHASED_MOVIES
                    }
                    else {
                        MovieGridType.ADULT_MOVIES
                    }
                )
            }
        }

        fun newSearchResults(searchQuery: String): Fragment {
            return MovieGridFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_SEARCH_QUERY to searchQuery,
                    ARGUMENT_TITLE to searchQuery,
                    ARGUMENT_GRID_TYPE to MovieGridType.SEARCH_RESULTS
                )
            }
        }

        fun newRelatedMovies(fragmentTitle: String, movieId: Int): Fragment {
            return MovieGridFragment().apply {
                arguments = bundleOf(
                    ARGUMENT_MOVIE_ID to movieId,
                    ARGUMENT_TITLE to fragmentTitle,
                    ARGUMENT_GRID_TYPE to MovieGridType.RELATED_MOVIES
                )
            }
        }
    }
}
