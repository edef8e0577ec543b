/*
 * Shows a vertical list of carousels and an optional app rating request, each carousel row holding
 * its own inner adapter chosen by the carousel's type. onCreateViewHolder picks that inner adapter
 * from the view type. bindCarousel wires the inner adapter's clicks and footer to fixed forwarding
 * listeners, which pass them on to whatever itemListener and carouselListener are set at click
 * time. The horizontal scroll state of each carousel is written into the caller's adapterStateMap
 * under the carousel id and handed back when a row with the same id is bound again. The differ
 * matches carousels by id and rebinds them only when their state or extras data change.
 */
package cz.o2.o2tv.adapters

import android.annotation.SuppressLint
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R
import cz.o2.o2tv.adapter.FooterAdapter
import cz.o2.o2tv.adapter.ItemListAdapter
import cz.o2.o2tv.carousel.AppRatingListener
import cz.o2.o2tv.carousel.AppRatingViewHolder
import cz.o2.o2tv.carousel.CarouselViewHolder
import cz.o2.o2tv.carousel.CarouselViewHolder2
import cz.o2.o2tv.carousel.listeners.CarouselScrollListener
import cz.o2.o2tv.common.ListingMarker
import cz.o2.o2tv.core.models.AppRatingItem
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.core.models.SimpleIdItem
import cz.o2.o2tv.core.models.nangu.ContentHistory
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.extensions.NullSafeBlocks
import cz.o2.o2tv.views.CarouselCardView

/**
 * adapterStateMap belongs to the caller and is written here, so keeping it across adapter
 * instances keeps scroll positions. For example, a carousel with id X that is scrolled stores its
 * state under X, and the next bind of any carousel with id X passes that state to its holder.
 */
class CardAdapter(showPlaceholder: Boolean, private val adapterStateMap: MutableMap<String, Parcelable>) : ItemListAdapter<ListingMarker, RecyclerView.ViewHolder>(ITEM_CALLBACK) {

    /**
     * Can be set or replaced at any time, because the inner adapters only hold itemClickListener,
     * which reads this property on each click; while it is null, clicks are dropped.
     */
    var itemListener: CarouselViewHolder.CarouselItemListener? = null
    var carouselListener: OnCarouselSelectedListener? = null
    var ratingListener: AppRatingListener? = null

    /**
     * One instance is shared by every inner adapter bound here, so each click goes to the
     * itemListener current at that moment.
     */
    private val itemClickListener = object : CarouselViewHolder.CarouselItemListener {
        override fun onChannelClicked(channelWithLive: ChannelWithLive) {
            itemListener?.onChannelClicked(channelWithLive)
        }

        override fun onSimpleItemClicked(simpleItemItem: SimpleIdItem) {
            itemListener?.onSimpleItemClicked(simpleItemItem)
        }

        override fun onMovieClicked(movie: Movie) {
            itemListener?.onMovieClicked(movie)
        }

        override fun onPvrProgramClicked(program: PvrProgram) {
            itemListener?.onPvrProgramClicked(program)
        }

        override fun onCarouselClicked(carousel: Carousel) {
            itemListener?.onCarouselClicked(carousel)
        }

        override fun onHistoryClicked(contentHistory: ContentHistory) {
            itemListener?.onHistoryClicked(contentHistory)
        }

        override fun onProgramClicked(program: Program) {
            itemListener?.onProgramClicked(program)
        }

        override fun onSearchItemClicked(lastSearchItem: LastSearchItem) {
            itemListener?.onSearchItemClicked(lastSearchItem)
        }

        override fun onCarouselClicked2(carousel: Carousel) {
            itemListener?.onCarouselClicked2(carousel)
        }

        override fun onProgramCompactClicked(program: Program) {
            itemListener?.onProgramCompactClicked(program)
        }
    }

    /**
     * Serves both as the carousel row's own listener and as the footer callback of inner adapters,
     * so a row selection and a footer click both reach carouselListener with the bound carousel.
     */
    private val carouselForwarder = object : OnCarouselSelectedListener {
        override fun onCarouselSelected(carousel: Carousel) {
            carouselListener?.onCarouselSelected(carousel)
        }
    }

    /**
     * Shared by all carousel rows; each saved scroll state goes into adapterStateMap under its
     * carousel id and replaces the one saved there before.
     */
    private val stateSaver = object : CarouselScrollListener() {
        override fun onCarouselStateSaved(carouselId: String, carouselState: Parcelable) {
            NullSafeBlocks.applyIfNotNull2(carouselId, carouselState) { localId, saveState -> adapterStateMap.put(localId, saveState) }
        }
    }

    /**
     * With showPlaceholder, the list starts with a single Carousel item built only from empty
     * strings.
     */
    init {
        if (showPlaceholder) {
            submitItems(arrayListOf(Carousel("", "", "")))
        }
    }

    /**
     * The holder gets the scroll state saved for this carousel id, or null when none was saved.
     * Each known inner adapter type names its listener property differently, so the when sets the
     * matching one. An unmatched adapter, including the null one from the else branch of
     * onCreateViewHolder, leaves the row hidden at zero size.
     */
    private fun bindCarousel(holder: CarouselViewHolder<*>, position: Int, carousel: Carousel) {
        holder.bind(carousel, position, adapterStateMap[carousel.id])
        holder.listener = carouselForwarder
        holder.scrollListener = stateSaver

        val adapter = (holder.itemView as CarouselCardView).adapter
        when (adapter) {
            is ChannelAdapter2 -> adapter.channelListener = itemClickListener
            is ProgramAdapter3 -> adapter.listener = itemClickListener
            is ProgramAdapter2 -> adapter.programListener = itemClickListener
            is MovieAdapter -> adapter.listener = itemClickListener
            is LastSearchAdapter -> adapter.searchListener = itemClickListener
            is ContentHistoryAdapter -> adapter.historyListener = itemClickListener
            is CarouselAdapter2 -> adapter.clickListener = itemClickListener
            is MovieListAdapter -> adapter.listener = itemClickListener
            is MultiTypeCarouselAdapter -> adapter.clickListener = itemClickListener
            is PvrProgramCarouselAdapter -> {
                adapter.listener = itemClickListener
                adapter.footerCallback = { carouselForwarder.onCarouselSelected(carousel) }
            }
            else -> {
                // Setting zero-size layout params as well as GONE collapses the row so that it
                // takes no space in the list.
                holder.itemView.visibility = View.GONE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            }
        }
        // Any inner adapter that extends FooterAdapter gets a footer callback that selects this
        // carousel, the same callback the recordings branch sets above.
        if (adapter is FooterAdapter<*, *>) adapter.footerCallback = { carouselForwarder.onCarouselSelected(carousel) }
    }

    /**
     * The texts come from the item, so each request shows its own question and button labels, and
     * the click lambdas capture this item.
     */
    private fun bindRatingRequest(holder: AppRatingViewHolder, appRatingItem: AppRatingItem) {
        holder.queryTextView.text = appRatingItem.questionText
        holder.negativeButton.text = appRatingItem.negativeButtonText
        holder.positiveButton.text = appRatingItem.positiveButtonText
        holder.negativeButton.setOnClickListener { ratingListener?.onPositiveClick(appRatingItem) }
        holder.positiveButton.setOnClickListener { ratingListener?.onNegativeClick(appRatingItem) }
    }

    // -2 is the view type of the app rating request. Positions refer to the list the differ has
    // applied, which lags a newly submitted list while its diff runs.
    override fun getItemViewType(position: Int): Int = when (val item = currentList.getOrNull(position)) {
        is AppRatingItem -> -2
        is Carousel -> item.type?.intValue ?: -1
        else -> -1
    }

    /**
     * A position past the current list binds nothing, and so does a holder whose class does not
     * match its item; in both cases the holder keeps what it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList.getOrNull(position)) {
            is Carousel -> {
                if (holder is CarouselViewHolder<*>) bindCarousel(holder, position, item)
            }
            is AppRatingItem -> {
                if (holder is AppRatingViewHolder) bindRatingRequest(holder, item)
            }
        }
    }

    /**
     * View types come from getItemViewType. -2 inflates the rating request, and each carousel
     * type's intValue selects its inner adapter. -1 (a carousel without a type, or an unknown
     * item) and any other value get a holder with no adapter, which bindCarousel then hides. LIST
     * and CATEGORY_TV pass the view type on to MultiTypeCarouselAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            -2 -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.view_app_rating_request, parent, false)
                AppRatingViewHolder(layout)
            }
            CarouselType.CHANNELS.intValue -> CarouselViewHolder(parent, ChannelAdapter2())
            CarouselType.LIST.intValue -> CarouselViewHolder(parent, MultiTypeCarouselAdapter(viewType))
            CarouselType.LAST_SEARCH.intValue -> CarouselViewHolder(parent, LastSearchAdapter(), 1)
            CarouselType.PROGRAMS.intValue -> CarouselViewHolder(parent, ProgramAdapter3())
            CarouselType.PROGRAMS_SERIES.intValue -> CarouselViewHolder(parent, ProgramAdapter2())
            CarouselType.MOVIES.intValue -> CarouselViewHolder(parent, MovieAdapter())
            CarouselType.SIMPLE_LIST.intValue -> CarouselViewHolder(parent, CarouselAdapter2(), 1)
            CarouselType.HISTORY.intValue -> CarouselViewHolder(parent, ContentHistoryAdapter())
            CarouselType.MY_MOVIES.intValue -> CarouselViewHolder(parent, MovieListAdapter())
            CarouselType.PURCHASED.intValue -> CarouselViewHolder(parent, MovieListAdapter())
            CarouselType.USER_SERIES.intValue -> CarouselViewHolder(parent, ProgramAdapter3())
            CarouselType.RECORDINGS.intValue -> CarouselViewHolder(parent, PvrProgramCarouselAdapter())
            CarouselType.CATEGORY_TV.intValue -> CarouselViewHolder(parent, MultiTypeCarouselAdapter(viewType))
            else -> CarouselViewHolder(parent, null as ItemListAdapter<SimpleIdItem, RecyclerView.ViewHolder>?)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Only holders of type CarouselViewHolder2 are reset on recycle; other holders keep their
        // views until the next bind.
        if (holder is CarouselViewHolder2) holder.reset()
    }

    interface OnCarouselSelectedListener {
        fun onCarouselSelected(carousel: Carousel)
    }

    companion object {
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<ListingMarker>() {
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: ListingMarker, newItem: ListingMarker): Boolean {
                // Carousels count as unchanged when their state and extras data are equal, so a
                // change elsewhere in a carousel with the same id does not rebind its row. Rating
                // items are compared with equals, and items of mixed types are never the same.
                return when {
                    oldItem is Carousel && newItem is Carousel -> {
                        (oldItem.state == newItem.state) && (oldItem.extras?.data == newItem.extras?.data)
                    }
                    oldItem is AppRatingItem && newItem is AppRatingItem -> oldItem == newItem
                    else -> false
                }
            }
            override fun areItemsTheSame(oldItem: ListingMarker, newItem: ListingMarker): Boolean {
                // Carousels are matched by id, and any two rating items are treated as the same
                // item, so a new rating request updates the existing row rather than adding
                // another one.
                return when {
                    oldItem is Carousel && newItem is Carousel -> {
                        oldItem.id == newItem.id
                    }
                    oldItem is AppRatingItem && newItem is AppRatingItem -> true
                    else -> false
                }
            }
        }
    }
}
