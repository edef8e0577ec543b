package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.models.SimpleIdItem
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.views.SimpleListView

/**
 * View holder used for [SimpleListView].
 */
class SimpleListViewHolder(
    parent: ViewGroup?
) : BaseViewHolder(SimpleListView(parent!!.context)) {

    init {
        // The item view is built without a parent, so it carries no layout params. This makes it
        // fill the row width and wrap its height.
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    /**
     * Binds [itemItem] to the [SimpleListView] with the given icon visibility.
     */
    fun bind(itemItem: SimpleIdItem, iconVisibility: Int) {
        // The cast holds because the constructor always creates a SimpleListView.
        val itemView = itemView as SimpleListView

        itemView.setItemTitle(itemItem.name)
        itemView.setItemIconVisibility(iconVisibility)
    }

    /**
     * Binds the carousel [item] to the [SimpleListView], including its native icon.
     */
    fun bindCarousel(item: Carousel) {
        val itemView = itemView as SimpleListView

        itemView.setItemTitle(item.name)

        // A missing native icon falls back to an empty path, so joinUrl gets only the base URI.
        itemView.setItemIcon(
            UrlBuilder.INSTANCE.joinUrl(
                AppPreferences.UrlConfig.imageBaseUri,
                item.images?.nativeIcon?.url ?: ""
            )
        )
    }
}
