/*
 * Shows a notification row: the title, the channel name as the content, and a start time phrased
 * relative to yesterday, today or tomorrow with localized words.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.core.models.NotificationItem
import cz.o2.o2tv.extensions.DateUtilsKt
import cz.o2.o2tv.views.NotificationView
import cz.pelvalin.mobile.langusta.L
import java.util.Date

class NotificationViewHolder(parent: ViewGroup) : BaseViewHolder(NotificationView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: NotificationItem) {
        (itemView as NotificationView).apply {
            setItemTitle(item.title)
            setItemContent(item.channelName)
            // Date reads startTimestamp as milliseconds. A missing translation becomes an empty
            // string, not null, before formatting.
            setItemNote(DateUtilsKt.formatStartsAt(Date(item.startTimestamp), L.getString("program.yesterday.value") ?: "",
                L.getString("program.today.value") ?: "", L.getString("program.tomorrow.value") ?: ""))
        }
    }
}
