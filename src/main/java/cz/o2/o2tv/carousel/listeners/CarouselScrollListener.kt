package cz.o2.o2tv.carousel.listeners

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R

/**
 * Reports a carousel list's scroll state each time the list comes to rest. The carousel id is
 * read from the list's R.id.item_data tag.
 */
abstract class CarouselScrollListener : RecyclerView.OnScrollListener() {

    abstract fun onCarouselStateSaved(carouselId: String, carouselState: Parcelable)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val carouselId = recyclerView.getTag(R.id.item_data) as? String ?: return
        recyclerView.layoutManager?.onSaveInstanceState()?.let { onCarouselStateSaved(carouselId, it) }
    }
}
