/*
 * Binds a Carousel into a CarouselCardView row and passes the card's callbacks on to listeners the
 * owner sets after construction. The holder keeps its own fixed scroll and more-button listener
 * objects. These forward to the replaceable listener and scrollListener properties, so the card
 * needs no rewiring when those properties change. bind fills the title, id and more button, hands
 * the items to whichever of the two list adapter kinds the adapter is, and then sets the loading
 * state. The nested types map the many per-adapter click callbacks onto one listener type with
 * empty defaults that can be overridden.
 */
package cz.o2.o2tv.carousel

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.adapter.FooterAdapter
import cz.o2.o2tv.adapter.ItemListAdapter
import cz.o2.o2tv.adapter.SimpleListAdapter
import cz.o2.o2tv.adapters.CardAdapter
import cz.o2.o2tv.adapters.CarouselAdapter2
import cz.o2.o2tv.adapters.ChannelAdapter2
import cz.o2.o2tv.adapters.ContentHistoryAdapter
import cz.o2.o2tv.adapters.LastSearchAdapter
import cz.o2.o2tv.adapters.MovieAdapter
import cz.o2.o2tv.adapters.MultiTypeCarouselAdapter
import cz.o2.o2tv.adapters.ProgramAdapter2
import cz.o2.o2tv.adapters.ProgramAdapter3
import cz.o2.o2tv.adapters.PvrProgramCarouselAdapter
import cz.o2.o2tv.carousel.listeners.CarouselClickListener
import cz.o2.o2tv.carousel.listeners.CarouselScrollListener
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.core.models.SimpleIdItem
import cz.o2.o2tv.core.models.nangu.ContentHistory
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselState
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.views.CarouselCardView

/**
 * One carousel row: a CarouselCardView whose list shows the carousel's items through [adapter].
 * The orientation goes to the card's list (1 = vertical, used by the simple lists).
 */
class CarouselViewHolder<A : RecyclerView.Adapter<*>>(parent: ViewGroup, val adapter: A?, private val orientation: Int = 0) :
    RecyclerView.ViewHolder(CarouselCardView(parent.context, orientation)) {

    /**
     * Receives the carousel whose more button was clicked; while it is null, such clicks do
     * nothing.
     */
    var listener: CardAdapter.OnCarouselSelectedListener? = null
    /**
     * Read on every scroll event, so it can be set or replaced at any time after bind.
     */
    var scrollListener: CarouselScrollListener? = null

    /**
     * A fixed instance lets bind remove exactly the listener object it handed to the card on an
     * earlier bind.
     */
    private val stateForwarder = object : CarouselScrollListener() {
        override fun onCarouselStateSaved(carouselId: String, carouselState: Parcelable) {
            scrollListener?.onCarouselStateSaved(carouselId, carouselState)
        }
    }

    private val moreListener = object : CarouselClickListener() {
        override fun onCarouselClick(carousel: Carousel) {
            listener?.onCarouselSelected(carousel)
        }
    }

    /**
     * Full width, with the height taken from the content.
     */
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Each call adds a divider, so the vertical lists get theirs once, here.
        (itemView as CarouselCardView).setListItemDecorator(orientation == 1)
    }

    /**
     * The casts are unchecked because the adapter's item type is unknown here, so the items are
     * passed as Any.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(carousel: Carousel, position: Int, layoutState: Parcelable?) {
        val card = itemView as CarouselCardView
        // Null when the carousel has no extras or no data; that null goes both to the adapters and
        // to the loading check below.
        val items = carousel.extras?.data
        card.setTitle(carousel.name)
        card.setCarouselId(carousel.id)
        card.setMoreButtonVisibility(false)
        carousel.totalSize?.let { card.setMoreButtonItemAmountTitle(it) }
        card.setMoreButtonListener(moreListener, carousel)
        (adapter as? FooterAdapter<*, *>)?.hasFooter = carousel.showMoreItem
        card.setSkeletonAdapter(adapter, orientation == 1)
        // An adapter that is neither of these two types receives no items here.
        when (adapter) {
            is SimpleListAdapter<*, *> -> (adapter as SimpleListAdapter<Any, *>).updateItems(items)
            is ItemListAdapter<*, *> -> (adapter as ItemListAdapter<Any, *>).submitItems(items)
        }
        // Removes the forwarder instance, the same object that is passed to updateLoadingState
        // again below.
        card.removeScrollListener(stateForwarder)
        // The loading state (0) is used only while the carousel is LOADING and has no items yet.
        // For example, LOADING with 3 items already present gives 1.
        val loading = carousel.state == CarouselState.LOADING && items.isNullOrEmpty()
        card.updateLoadingState(if (loading) 0 else 1, stateForwarder, layoutState)
    }

    /**
     * Every item click of every carousel type. The child adapters' own listener interfaces name
     * some of these clicks otherwise; their methods lead here.
     */
    interface CarouselItemListener : ChannelAdapter2.ChannelClickListener, ProgramAdapter3.OnProgramClickListener,
        ProgramAdapter2.ProgramClickListener, MovieAdapter.OnMovieClickListener, LastSearchAdapter.SearchItemClickListener,
        ContentHistoryAdapter.HistoryClickListener, CarouselAdapter2.CarouselClickListener,
        MultiTypeCarouselAdapter.MultiTypeClickListener, PvrProgramCarouselAdapter.OnPvrProgramClickListener {
        override fun onChannelClicked(channelWithLive: ChannelWithLive)
        fun onSimpleItemClicked(simpleItemItem: SimpleIdItem)
        fun onMovieClicked(movie: Movie)
        fun onPvrProgramClicked(program: PvrProgram)
        fun onCarouselClicked(carousel: Carousel)
        override fun onHistoryClicked(contentHistory: ContentHistory)
        override fun onProgramClicked(program: Program)
        override fun onSearchItemClicked(lastSearchItem: LastSearchItem)
        fun onCarouselClicked2(carousel: Carousel)
        fun onProgramCompactClicked(program: Program)

        /**
         * These defaults map each adapter callback name onto the matching Clicked method, for
         * example onCarouselClick2 to onCarouselClicked2.
         */
        override fun onProgramClick(program: Program) = onProgramClicked(program)
        override fun onMovieClick(movie: Movie) = onMovieClicked(movie)
        override fun onCarouselClick2(carousel: Carousel) = onCarouselClicked2(carousel)
        override fun onCarouselClick(carousel: Carousel) = onCarouselClicked(carousel)
        override fun onPvrProgramClick(program: PvrProgram) = onPvrProgramClicked(program)
    }

    /**
     * Item listener with empty bodies; override the clicks of interest.
     */
    open class CarouselItemListenerAdapter : CarouselItemListener {
        /**
         * The Clicked methods lead back to the Click methods, which are empty here. A subclass
         * should override one side of each pair without making a Click method call its Clicked
         * partner, because through the interface defaults the two would then call each other
         * endlessly.
         */
        override fun onChannelClicked(channelWithLive: ChannelWithLive) = onChannelClick(channelWithLive)
        override fun onSimpleItemClicked(simpleItemItem: SimpleIdItem) {}
        override fun onMovieClicked(movie: Movie) = onMovieClick(movie)
        override fun onPvrProgramClicked(program: PvrProgram) = onPvrProgramClick(program)
        override fun onCarouselClicked(carousel: Carousel) = onCarouselClick(carousel)
        override fun onHistoryClicked(contentHistory: ContentHistory) = onContentHistoryClick(contentHistory)
        override fun onProgramClicked(program: Program) = onProgramClick(program)
        override fun onSearchItemClicked(lastSearchItem: LastSearchItem) = onLastSearchClick(lastSearchItem)
        /**
         * onCarouselClicked2 ends in onShowAllClick, while onCarouselClicked ends in
         * onCarouselClick.
         */
        override fun onCarouselClicked2(carousel: Carousel) = onShowAllClick(carousel)
        /**
         * Compact programme clicks end in the same onProgramClick as ordinary programme clicks.
         */
        override fun onProgramCompactClicked(program: Program) = onProgramClick(program)

        open fun onChannelClick(channelWithLive: ChannelWithLive) {}
        override fun onMovieClick(movie: Movie) {}
        override fun onPvrProgramClick(program: PvrProgram) {}
        override fun onCarouselClick(carousel: Carousel) {}
        open fun onContentHistoryClick(contentHistory: ContentHistory) {}
        override fun onProgramClick(program: Program) {}
        open fun onLastSearchClick(lastSearchItem: LastSearchItem) {}
        open fun onShowAllClick(carousel: Carousel) {}
    }

    /**
     * Carousel listener with an empty body; a selected carousel goes to [onCarouselTitleClick].
     */
    open class NoOpListener : CardAdapter.OnCarouselSelectedListener {
        /**
         * Clicks on the holder's more button arrive here through its listener property.
         */
        override fun onCarouselSelected(carousel: Carousel) = onCarouselTitleClick(carousel)

        open fun onCarouselTitleClick(carousel: Carousel) {}
    }
}
