package cz.o2.o2tv.carousel.listeners

import android.view.View
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.unity.Carousel

/**
 * Click on a carousel's "more" button; the carousel is read from the button's R.id.item_data tag.
 */
abstract class CarouselClickListener : View.OnClickListener {

    abstract fun onCarouselClick(carousel: Carousel)

    override fun onClick(view: View) {
        (view.getTag(R.id.item_data) as? Carousel)?.let { onCarouselClick(it) }
    }
}
