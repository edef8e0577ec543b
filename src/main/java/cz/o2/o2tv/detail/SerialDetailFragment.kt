/*
 * Shows the detail screen of a TV series. onCreate gets the view model and points it at the
 * program id from the arguments. onViewCreated then observes its three live data streams, which
 * feed numbered sections of the base detail layout: the series program goes to section 1,
 * broadcasting channels to section 2 and season carousels to section 3. Carousel click listeners
 * are attached in onStart and cleared in onStop, so clicks act only while the fragment is started.
 * Observers are bound to the fragment, not to its view, so they are removed in onDestroyView, and
 * the view model's listeners are unregistered in onDestroy.
 */
package cz.o2.o2tv.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.R
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.adapters.ChannelAdapter
import cz.o2.o2tv.adapter.SimpleListAdapter
import cz.o2.o2tv.carousel.CarouselViewHolder
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.view.detail.DetailButton
import cz.o2.o2tv.core.models.view.detail.DetailInfo
import cz.o2.o2tv.config.PluralFormatter
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.config.AppPreferences.UrlConfig
import cz.o2.o2tv.viewmodel.detail.SeriesViewModel as SerialDetailViewModel
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.utils.EmptyDividerDecoration
import cz.o2.o2tv.utils.UrlOpener
import cz.o2.o2tv.views.CarouselCardView
import cz.o2.o2tv.views.PlaceholderView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dimen

class SerialDetailFragment : BaseDetailFragment() {

    private lateinit var mViewModel: SerialDetailViewModel
    private lateinit var mBroadcastedChannelsAdapter: ChannelAdapter

    /**
     * Runs the base class listener first, then reloads the channels title text from L. When
     * localOnly is true it also rebinds every carousel row so each row picks up its new strings.
     */
    private val broadcastedChannelsListener = object : Listener {
        override fun onChanged(key: String, localOnly: Boolean) {
            super@SerialDetailFragment.listener.onChanged(key, localOnly)
            requireView().findViewById<TextView>(R.id.textView_broadcastedChannelsTitle).text = L.getString("detail.serial.broadcasted.channels.title")
            if (localOnly) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The base class reads this property, so overriding it puts the extra title refresh above in
     * place while the base handling still runs through the super call.
     */
    override val listener: Listener
        get() = broadcastedChannelsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(this)[SerialDetailViewModel::class.java]
        // Bundle.getLong returns 0 for a missing key, so this throws only when there are no
        // arguments at all; a bundle without "program_id" loads program 0.
        val programId = arguments?.getLong("program_id")
                ?: throw IllegalStateException("Required program id is not provided. Use newInstance() method to provide arguments.")
        mViewModel.initControllersById(programId)
        // This first toolbar title is the name passed to newInstance, which defaults to an empty
        // string. ProgramObserver replaces it with the series name once data arrives.
        setupToolbar(arguments?.getString("program_name"))
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.unregisterListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewModel.serialData.removeObservers(this)
        mViewModel.broadcastedChannelsData.removeObservers(this)
        mViewModel.seriesSeasonCarousels.removeObservers(this)
    }

    override fun createMiddleView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.view_serial_detail_middle, container, false)
    }

    override fun createBottomView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.view_serial_detail_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).apply {
            // Nested scrolling is disabled so the enclosing detail view does the scrolling;
            // CarouselLayoutListener makes this list as tall as its content for that reason.
            isNestedScrollingEnabled = false
            isDrawingCacheEnabled = true
            drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            setItemViewCacheSize(10)
            addOnLayoutChangeListener(CarouselLayoutListener(this))
        }
        mBroadcastedChannelsAdapter = ChannelAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView_broadcastedChannels).run {
            adapter = mBroadcastedChannelsAdapter
            addItemDecoration(EmptyDividerDecoration(this@SerialDetailFragment.context, 0))
        }
        view.findViewById<RecyclerView>(R.id.recyclerView_carouselLists).run {
            // The adapter receives the view model's savedParcelables, which outlive this view
            // together with the view model.
            adapter = CardAdapter(freshStart, mViewModel.savedParcelables)
        }
        observeProgram()
        observeBroadcastedChannels()
        observeCarousels()
    }

    override fun onStart() {
        super.onStart()

        // The casts rely on onViewCreated having set a CardAdapter, which always runs before
        // onStart.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).run {
            (this.adapter as CardAdapter).itemListener = programListener
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).run {
            (this.adapter as CardAdapter).carouselListener = carouselListener
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing both listeners means the adapter keeps no reference to this fragment's click
        // handlers while the fragment is stopped.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).run {
            (this.adapter as CardAdapter).itemListener = null
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).run {
            (this.adapter as CardAdapter).carouselListener = null
        }
    }

    /**
     * Both handlers open RelatedProgramsFragment for the clicked program, passing its epgId, its
     * name, its PVR watch position truncated to Int and its play time. The last two are null when
     * the program has no PVR record.
     */
    private val programListener = object : CarouselViewHolder.CarouselItemListenerAdapter() {
        override fun onProgramClick(program: Program) {
            super.onProgramClick(program)
            fragmentable?.replaceFragment(
                    RelatedProgramsFragment.Companion.newInstance(
                            program.epgId,
                            program.name,
                            program.pvrProgram?.watchPosition?.toInt(),
                            program.pvrProgram?.playTime
                    ),
                    addToBackStack = true
            )
        }

        fun onPlayLongClicked(program: Program) {
            fragmentable?.replaceFragment(
                    RelatedProgramsFragment.Companion.newInstance(
                            program.epgId,
                            program.name,
                            program.pvrProgram?.watchPosition?.toInt(),
                            program.pvrProgram?.playTime
                    ),
                    addToBackStack = true
            )
        }
    }

    private val carouselListener = object : CarouselViewHolder.NoOpListener() {
        override fun onCarouselTitleClick(carousel: Carousel) {
            // Carousels without a filter cannot build a grid, so the click is ignored for them.
            carousel.filter ?: return
            fragmentable?.replaceFragment(
                    ProgramGridFragment.factory.newCarouselInstance(carousel),
                    addToBackStack = true
            )
        }
    }

    override val shareTitle: String?
        get() {
            // Returns null until serialData holds a loaded program, so there is no share title
            // before that.
            val program = (mViewModel.serialData.value as Resource<Program>?)?.data ?: return null
            return L.getString(
                    "detail.share.serial.title",
                    program.seriesInfo?.seriesName,
                    program.epgId
            )
        }

    private fun observeProgram() {
        mViewModel.serialData.observe(this, ProgramObserver(this))
    }

    private fun observeBroadcastedChannels() {
        mViewModel.broadcastedChannelsData.observe(this, object : Resource.ResourceObserver<List<Channel>>() {
            override fun onSuccess(data: List<Channel>?) {
                updateBroadcastedChannels(data)
                // Success and error both end the section's loading state; on error the null list
                // hides the channel section.
                hideSectionLoading(2)
            }

            override fun onError(code: Int, message: String?) {
                updateBroadcastedChannels(null)
                hideSectionLoading(2)
            }

            override fun onEmpty() {
                setEmptyState(2)
            }
        })
    }

    private fun observeCarousels() {
        mViewModel.seriesSeasonCarousels.observe(this, object : Resource.ResourceObserver<List<Carousel>>() {
            override fun onSuccess(data: List<Carousel>?) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerView_carouselLists).adapter as CardAdapter).submitItems(data?.filter { it.type != CarouselType.PROMO })
                hideSectionLoading(3)
            }

            override fun onError(code: Int, message: String?) {
                hideSectionLoading(3)
            }

            override fun onEmpty() {
                setEmptyState(3)
            }
        })
    }

    fun openLink(url: String) {
        // The !! throws if the fragment is not attached to a context when the IMDb button is
        // pressed.
        UrlOpener.INSTANCE.openImdbTitle(context!!, url)
    }

    private fun updateBroadcastedChannels(channels: List<Channel>?) {
        // Both an empty list and null hide the list and its title. The adapter keeps its previous
        // items because updateItems is only called for a non-empty list.
        val programsVisible = !channels.isNullOrEmpty()
        requireView().findViewById<RecyclerView>(R.id.recyclerView_broadcastedChannels).makeVisible(programsVisible)
        requireView().findViewById<TextView>(R.id.textView_broadcastedChannelsTitle).makeVisible(programsVisible)
        if (programsVisible) {
            mBroadcastedChannelsAdapter.updateItems(channels!!)
        }
    }

    // Stretches the carousel list to its full content height and sizes each card to the list width minus side padding.
    private class CarouselLayoutListener(private val recyclerView: RecyclerView) : View.OnLayoutChangeListener {
        /**
         * Every child is cast to CarouselCardView, so any other child type throws. The list height
         * is set to its full scroll range whenever a card's adapter has items, so the whole list
         * lays out inside the outer scroll. For example, a list width of 1080 px and a padding of
         * 48 px give cards that are 1080 − 96 = 984 px wide.
         */
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            for (i in 0 until recyclerView.childCount) {
                val carouselCardView = recyclerView.getChildAt(i) as CarouselCardView
                (carouselCardView.adapter as? SimpleListAdapter<*, *>)?.let {
                    if (it.itemCount > 0) {
                        recyclerView.layoutParams.height = recyclerView.computeVerticalScrollRange()
                    }
                }

                carouselCardView.layoutParams?.width = recyclerView.width - recyclerView.context.dimen(R.dimen.padding_16dp) * 2
            }
        }
    }

    /**
     * Fills section 1 from the loaded program. Every field is read null-safely, so a null program
     * still clears the toolbar, the infos and the texts, and leaves only the info button.
     */
    class ProgramObserver(private val fragment: SerialDetailFragment) : Resource.ResourceObserver<Program?>() {
        override fun onSuccess(data: Program?) {
            val program = data

            fragment.setupToolbar(program?.seriesInfo?.seriesName, true)
            fragment.setProgress(program?.pvrProgram?.watchPosition?.toInt(), program?.pvrProgram?.playTime)
            fragment.setCoverImage(UrlBuilder.INSTANCE.joinUrl(UrlConfig.imageBaseUri, program?.getTitlePicture()
                    ?: ""))

            with(mutableListOf<DetailInfo>()) {
                // The IMDb rating is listed only when it is present and greater than zero.
                program?.ratings?.imdbRating.let { if (it != null && it > 0) add(DetailInfo(L.getString("rating.value", it.toString()), R.drawable.ic_imdb)) }
                program?.origin?.country?.let { add(DetailInfo(it.name)) }
                // The duration is in milliseconds: 2,700,000 ms becomes 45 minutes, and that
                // number chooses the plural string key and also fills it.
                program?.getDuration()?.let { TimeUnit.MILLISECONDS.toMinutes(it).toInt() }?.let { add(DetailInfo(L.getString(PluralFormatter.INSTANCE.durationTitle(it), it))) }
                // Genre names are joined with ", ". If genreInfo exists but its genre list is
                // null, the info item gets null text.
                program?.genreInfo?.let { add(DetailInfo(it.genres?.joinToString(", ") { genre -> genre.name })) }
                fragment.setInfoList(this)
            }

            with(mutableListOf<DetailButton>()) {
                program?.ext?.imdbId.let {
                    if (!it.isNullOrBlank()) add(
                            DetailButton(
                                    L.getString("detail.more.info.imdb.button"),
                                    R.drawable.ic_imdb,
                                    action = { fragment.openLink(it) }
                            )
                    )
                }
                add(fragment.createInfoButton())
                fragment.setButtons(this)
            }

            fragment.setDescription(program?.longDescription)
            fragment.setDirectors(program?.castAndCrew?.directors?.map { it.name })
            fragment.setCast(program?.castAndCrew?.cast?.map { it.name })
            fragment.setState(1)
            // Hides the error placeholder that onError shows, so a later successful load clears an
            // earlier failure.
            fragment.requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(false)
        }

        override fun onEmpty() {
            fragment.setEmptyState(1)
        }

        override fun onError(code: Int, message: String?) {
            fragment.hideSectionLoading(1)
            fragment.requireView().findViewById<PlaceholderView>(R.id.placeholder_error_view).makeVisible(true)
        }
    }

    companion object {
        fun newInstance(programId: Long, programName: String = ""): Fragment = SerialDetailFragment().apply {
            // The keys match the ones read in onCreate; an omitted name is stored as an empty
            // string.
            arguments = bundleOf(
                    "program_id" to programId,
                    "program_name" to programName
            )
        }
    }
}
