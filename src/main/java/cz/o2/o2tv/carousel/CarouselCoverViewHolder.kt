/*
 * Shows a channel's colored icon in a CarouselCoverView whose size comes from two dimension
 * resources.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.views.CarouselCoverView

/**
 * A channel logo on a rounded cover.
 */
class CarouselCoverViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(CarouselCoverView(parent.context)) {
    /**
     * The view is created in code rather than inflated, so its layout params are set here, once
     * per holder.
     */
    init {
        val res = parent.resources
        itemView.layoutParams = RecyclerView.LayoutParams(res.getDimensionPixelSize(R.dimen.carousel_view_base_square_width),
            res.getDimensionPixelSize(R.dimen.carousel_view_cover_square_height))
    }

    fun bind(channel: Channel) {
        // The icon path is joined to the configured image base URI. If any link in the chain is
        // null, no load is started.
        channel.images?.coloredIcon?.url?.let {
            (itemView as CarouselCoverView).loadImage(UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, it))
        }
    }
}
