/*
 * Fills a recording list row from a PvrProgram: the title, a start label built from a day-of-week
 * date plus time, and an expiry notice built from the localized remaining time.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.extensions.NullSafeBlocks.applyIfNotNull3
import cz.o2.o2tv.extensions.DateUtilsKt.formatDayOfWeek
import cz.o2.o2tv.extensions.DateUtilsKt.formatToTime
import cz.o2.o2tv.utils.TextFormatter
import cz.o2.o2tv.views.RecordingListItemView
import java.util.Date

/**
 * View holder used for [RecordingListItemView].
 */
class RecordingListViewHolder(
    parent: ViewGroup?
) : BaseViewHolder(RecordingListItemView(parent!!.context)) {

    /**
     * Binds [itemItem] to the [RecordingListItemView].
     */
    fun bind(itemItem: PvrProgram) {
        // The constructor hands a RecordingListItemView to BaseViewHolder, and this cast relies on
        // that.
        val itemView = itemView as RecordingListItemView

        itemView.setItemTitle(itemItem.title)

        applyIfNotNull3(
            itemItem.startTime,
            L.getString("program.yesterday.value"),
            L.getString("program.tomorrow.value")
        ) { start, yesterdayString, tomorrowString ->

            val startDate = formatDayOfWeek(Date(start), "d. M.", yesterdayString, "", tomorrowString, false)
            val time = formatToTime(Date(start))
            // Joining with a space and trimming keeps the label free of a leading space when the
            // date part comes back empty.
            itemView.setDate("$startDate $time".trim())
        }
        // Passes null when expirationTime is null; otherwise the remaining time is formatted,
        // lowercased and inserted into the localized expiry text.
        itemView.setExpiration(
            itemItem.expirationTime?.let {
                L.getString(
                    "notification.program.recording.expires.at",
                    TextFormatter.INSTANCE.formatTimeLeft(it.toLong()).toLowerCase()
                )
            }
        )
    }
}
