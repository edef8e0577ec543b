/*
 * onCreate obtains the view model and hands it the movie id from the arguments. Everything else
 * reads the movie from the view model's current data through the movie property. onViewCreated
 * registers observers on the movie, the related movies, the purchase status and the payment
 * sources. Those observers redraw the header and buttons as results arrive. The purchase status is
 * copied into the movie's purchased flag, which decides whether the play or the buy button is
 * shown. The play argument starts playback at most once, after a purchased movie has loaded.
 */
package cz.o2.o2tv.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.login.LoginActivity
import cz.o2.o2tv.adapters.MovieCarouselAdapter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.mediator.PaymentMethod
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.view.detail.DetailButton
import cz.o2.o2tv.core.models.view.detail.DetailInfo
import cz.o2.o2tv.dialogs.AsyncPaymentDialog
import cz.o2.o2tv.dialogs.MaterialDialogFactory
import cz.o2.o2tv.dialogs.PaymentDialogFragment
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.fragments.MovieGridFragment
import cz.o2.o2tv.utils.PlayerLauncher
import cz.o2.o2tv.viewmodel.detail.MovieDetailViewModel
import cz.o2.o2tv.views.PlaceholderView
import org.jetbrains.anko.bundleOf

/**
 * Movie detail: header, play / trailer / buy buttons by purchase state, and related movies. Buying
 * asks for the payment method and opens the payment dialog; a payment made opens the waiting dialog,
 * and a paid result reloads the movie.
 */
class MovieDetailFragment : BaseDetailFragment() {

    /**
     * Set in onCreate, so it exists before any view code reads it.
     */
    private lateinit var viewModel: MovieDetailViewModel
    /**
     * Recreated in each onViewCreated, so a new view never shares an adapter with an old one.
     */
    private lateinit var relatedAdapter: MovieCarouselAdapter

    /**
     * Null until the first successful load.
     */
    private val movie: Movie?
        get() = viewModel.movieData.value?.data

    /**
     * Null before the movie loads, so an early share click does nothing.
     */
    override val shareTitle: String?
        get() = movie?.title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MovieDetailViewModel::class.java)
        // requireArguments throws without arguments. A bundle without the id gives getInt's
        // default of 0.
        viewModel.initControllerById(requireArguments().getInt(ARG_MOVIE_ID))
        // The title from the arguments shows before the movie loads; a null title leaves the
        // toolbar title as it is.
        setupToolbar(arguments?.getString(ARG_TITLE))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once per fragment instance, matching the initialisation done in onCreate.
        viewModel.unregisterListeners()
    }

    /**
     * This layout supplies the related-movies list, its title and the show-all button that
     * onViewCreated looks up.
     */
    override fun createMiddleView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_movie_detail_middle, container, false)

    /**
     * A bare view: the movie detail has no bottom content.
     */
    override fun createBottomView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = View(context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping a related movie opens its own detail screen.
        relatedAdapter = MovieCarouselAdapter(context).apply { itemSelectedCallback = { openMovie(it) } }
        view.findViewById<RecyclerView>(R.id.recyclerView_relatedMovies).apply {
            // A horizontal carousel.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = relatedAdapter
        }
        view.findViewById<TextView>(R.id.textView_relatedMoviesTitle).text = L.getString("detail.program.related.title")
        view.findViewById<Button>(R.id.button_relatedMoviesMoreButton).apply {
            text = L.getString("button.show.all")
            // The button's label becomes the grid title. With no movie loaded yet, the click does
            // nothing.
            setOnClickListener { movie?.let { openFragment(MovieGridFragment.newRelatedMovies(text.toString(), it.entityId)) } }
        }
        // Observers bound to viewLifecycleOwner are removed with the view and registered again for
        // a new one.
        viewModel.movieData.observe(viewLifecycleOwner, object : Resource.ResourceObserver<Movie>() {
            // 1 is the header section of the base class.
            override fun onEmpty() = setEmptyState(1)

            override fun onSuccess(data: Movie?) {
                // The loading state ends before the null check, so a null result still clears the
                // indicator.
                setState(1)
                data ?: return
                setTitle(data.title)
                setCoverImage(data.cover)
                setProgress(data.watchPosition, data.playTime)
                // listOfNotNull drops a missing year and a missing or empty genre list. For
                // example, year 2010 with genres Drama and Crime gives "2010" and "Drama, Crime";
                // a genre with no name adds an empty string.
                setInfoList(listOfNotNull(data.year?.let { DetailInfo(it.toString()) },
                        data.genres?.takeIf { it.isNotEmpty() }?.let { genres -> DetailInfo(genres.joinToString(", ") { it.name.orEmpty() }) }))
                setDescription(data.description)
                setDirectors(data.directors?.map { it.name.orEmpty() })
                setCast(data.cast?.map { it.name.orEmpty() })
                // A purchase status that came while the movie was loading still counts
                loadedPurchase()?.let { data.purchased = it }
                // Buttons are drawn after the purchase flag is merged, so the play or buy choice
                // matches the known status.
                refreshButtons(data)
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(false)
                if (arguments?.getBoolean(ARG_PLAY) == true && data.purchased) {
                    // Clearing the flag in the arguments stops later successes, such as a reload
                    // after payment or a recreated view, from starting playback again.
                    arguments?.putBoolean(ARG_PLAY, false)
                    // Plays the full movie, not the trailer.
                    play(data, false)
                }
            }

            override fun onError(code: Int, message: String?) {
                setState(1)
                // Errors show the error placeholder; setState has already hidden the empty
                // placeholder and the indicator.
                requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(true)
            }
        })
        // A null resource passes null to the adapter.
        viewModel.relatedMoviesData.observe(viewLifecycleOwner, Observer { relatedAdapter.updateItems(it?.data) })
        viewModel.purchaseStatusData.observe(viewLifecycleOwner, Observer {
            // Loading or failed statuses are ignored, so a failed check never switches a bought
            // movie back to the buy button.
            val purchased = loadedPurchase() ?: return@Observer
            // Before the movie loads nothing happens; the status is applied later by the movie
            // observer.
            movie?.let { it.purchased = purchased; refreshButtons(it) }
        })
        viewModel.paymentMethodsSource.observe(viewLifecycleOwner, Observer { methods ->
            val names = methods?.map { it.name.orEmpty() } ?: return@Observer
            MaterialDialogFactory.instance.createBaseDialog(requireContext())
                    .items(names)
                    .itemsCallback { _, _, position, _ -> viewModel.onPaymentMethodSelected.invoke(methods[position]) }
                    .show()
        })
        viewModel.selectedPaymentMethodSource.observe(viewLifecycleOwner, Observer { method ->
            val movie = movie ?: return@Observer
            PaymentDialogFragment.newInstance(movie, method).apply {
                // Only an OK result opens the waiting dialog; any other result ends the flow.
                setResultCallback { if (it == PaymentDialogFragment.DialogResult.OK) waitForPurchase(movie, method) }
            }.show(childFragmentManager, PaymentDialogFragment::class.java.simpleName)
        })
    }

    /** Whether the movie is among the loaded purchases; null while they load or when they failed, which tells nothing. */
    private fun loadedPurchase(): Boolean? = viewModel.purchaseStatusData.value?.takeIf { it.isSuccess }?.data?.first

    /** The waiting dialog: polls the purchased movies until this one shows, then the detail reloads. */
    private fun waitForPurchase(movie: Movie, method: PaymentMethod) {
        AsyncPaymentDialog.factory.newInstance(movie, method.name, method.description, null).apply {
            // An unpaid dismissal leaves the detail as it is.
            setDismissListener { paid -> if (paid) viewModel.reload() }
        }.show(childFragmentManager, AsyncPaymentDialog::class.java.simpleName)
    }

    private fun refreshButtons(movie: Movie) {
        // The order is play or buy, then the optional trailer, then share. For example, a bought
        // movie with a trailer shows Play, Trailer, Share.
        setButtons(mutableListOf<DetailButton>().apply {
            if (movie.purchased) {
                add(DetailButton(L.getString("detail.play.button"), R.drawable.ic_play_arrow_white, action = { play(movie, false) }))
            } else {
                add(DetailButton(L.getString("detail.buy.button"), action = { buy() }))
            }
            if (movie.trailer) add(DetailButton(L.getString("detail.trailer.button"), action = { play(movie, true) }))
            add(createInfoButton())
        })
    }

    private fun buy() {
        // A guest is sent to login first; the result comes back in onActivityResult.
        if (UserSessionStore.isLoggedIn()) viewModel.buyClickListener.onClick(view)
        else LoginActivity.Companion.launchForResult(this, RC_LOGIN_BUY)
    }

    private fun play(movie: Movie, trailer: Boolean) {
        // Playback starts from the stored watch position. Without an activity nothing starts.
        activity?.let { PlayerLauncher.INSTANCE.launchMovie(it, movie, trailer, null, movie.watchPosition.toLong()) }
    }

    /**
     * The title goes into the new fragment's arguments, so its toolbar shows it before loading.
     */
    private fun openMovie(movie: Movie) = openFragment(newInstance(movie.entityId, movie.title, movie.watchPosition, movie.playTime))

    private fun openFragment(fragment: Fragment) {
        // Added to the back stack so Back returns to this detail. Nothing happens if fragmentable
        // is null.
        fragmentable?.replaceFragment(fragment, addToBackStack = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful login started by the buy button goes straight back into the buy flow.
        if (requestCode == RC_LOGIN_BUY && resultCode == Activity.RESULT_OK) buy()
    }

    companion object {
        private const val ARG_MOVIE_ID = "movie_id"
        private const val ARG_TITLE = "title"
        private const val ARG_PLAY = "play"
        /**
         * Tells the login result for buying apart from other activity results.
         */
        private const val RC_LOGIN_BUY = 4270

        /**
         * The id is stored under the movie id key that onCreate reads. The play flag asks for
         * playback once a bought movie loads.
         */
        fun newInstance(programId: Int, title: String? = null, watchPosition: Int? = null, playTime: Int? = null,
                        play: Boolean = false): Fragment = MovieDetailFragment().apply {
            arguments = bundleOf(ARG_MOVIE_ID to programId, ARG_TITLE to title, "progress" to watchPosition,
                    "progressMax" to playTime, ARG_PLAY to play)
        }
    }
}
