package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.core.models.MessageItem
import cz.o2.o2tv.core.models.NotificationItem
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelWithProgram
import cz.o2.o2tv.extensions.DateUtilsKt
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.views.CarouselCoverView
import cz.o2.o2tv.views.LastSearchView
import cz.o2.o2tv.views.MessageView
import cz.o2.o2tv.views.NotificationView
import cz.o2.o2tv.views.SimpleListView
import cz.pelvalin.mobile.langusta.L
import java.util.Date

// Holders of the plain lists; each fills one item view built in code.

private fun channelLogoUrl(channel: Channel?): String? =
    channel?.images?.coloredIcon?.url?.let { UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, it) }

class MessageViewHolder(parent: ViewGroup) : BaseViewHolder(MessageView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: MessageItem) {
        (itemView as MessageView).apply {
            setItemTitle(item.title)
            setItemContent(item.content)
        }
    }
}

class NotificationViewHolder(parent: ViewGroup) : BaseViewHolder(NotificationView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: NotificationItem) {
        (itemView as NotificationView).apply {
            setItemTitle(item.title)
            setItemContent(item.channelName)
            setItemNote(DateUtilsKt.formatStartsAt(Date(item.startTimestamp), L.getString("program.yesterday.value") ?: "",
                L.getString("program.today.value") ?: "", L.getString("program.tomorrow.value") ?: ""))
        }
    }
}

class LastSearchViewHolder(parent: ViewGroup) : BaseViewHolder(LastSearchView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: LastSearchItem) {
        (itemView as LastSearchView).setItemTitle(item.title)
    }
}

/**
 * One broadcast of a programme: the channel logo and the broadcast time.
 */
class GroupedProgramViewHolder(parent: ViewGroup) : BaseViewHolder(SimpleListView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: ChannelWithProgram) {
        (itemView as SimpleListView).apply {
            setItemTitle(item.program?.let {
                DateUtilsKt.formatGroupedProgramInfo(Date(it.start), L.getString("program.yesterday.value") ?: "",
                    L.getString("program.today.value") ?: "", L.getString("program.tomorrow.value") ?: "")
            })
            setItemIcon(channelLogoUrl(item.channel))
        }
    }
}

/**
 * A channel logo on a rounded cover.
 */
class CarouselCoverViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(CarouselCoverView(parent.context)) {
    init {
        val res = parent.resources
        itemView.layoutParams = RecyclerView.LayoutParams(res.getDimensionPixelSize(R.dimen.carousel_view_base_square_width),
            res.getDimensionPixelSize(R.dimen.carousel_view_cover_square_height))
    }

    fun bind(channel: Channel) {
        channelLogoUrl(channel)?.let { (itemView as CarouselCoverView).loadImage(it) }
    }
}
