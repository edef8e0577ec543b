/*
 * Fills a SimpleListView row with a broadcast's start time and the channel's colored icon. The
 * time is phrased relative to yesterday, today or tomorrow, using localized words.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.models.unity.ChannelWithProgram
import cz.o2.o2tv.extensions.DateUtilsKt
import cz.o2.o2tv.views.SimpleListView
import cz.pelvalin.mobile.langusta.L
import java.util.Date

/**
 * One broadcast of a programme: the channel logo and the broadcast time.
 */
class GroupedProgramViewHolder(parent: ViewGroup) : BaseViewHolder(SimpleListView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: ChannelWithProgram) {
        (itemView as SimpleListView).apply {
            // Date reads program.start as milliseconds. A missing program gives a null title, and
            // a missing translation is passed as an empty string.
            setItemTitle(item.program?.let {
                DateUtilsKt.formatGroupedProgramInfo(Date(it.start), L.getString("program.yesterday.value") ?: "",
                    L.getString("program.today.value") ?: "", L.getString("program.tomorrow.value") ?: "")
            })
            // Any null link in the chain passes null to setItemIcon instead of skipping the call.
            setItemIcon(item.channel?.images?.coloredIcon?.url?.let { UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, it) })
        }
    }
}
