/*
 * Lays out channels and their programs on a time grid through GridAdapter. setChannels stores the
 * data, records the largest program count, sets startTime to the earliest program start rounded to
 * its hour, and then notifies the grid. createCellInfo turns each program's start and end into a
 * grid offset and span measured from startTime. Span cells are hour labels on the timeline or
 * channel headers. Each view keeps its holder in its tag, and the bind and recycle overrides reach
 * the holder there. Clicks forward the Program or Channel stored under R.id.item_data to the
 * public listeners.
 */
package cz.o2.o2tv.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.etn.ChannelWithPrograms
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.extensions2.loadImage
import cz.o2.o2tv.extensions2.makeVisible
import cz.o2.o2tv.extensions.DateUtilsKt.clearTime
import cz.o2.o2tv.extensions.formatEpgTime
import cz.o2.o2tv.extensions.getCalendarField
import cz.o2.o2tv.extensions.DateUtilsKt.increment
import cz.o2.o2tv.extensions.DateUtilsKt.withIncremented
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.config.AppPreferences
import java.util.Calendar
import java.util.Date
import kotlin.math.max

class EpgGridAdapter(
    context: Context,
    private val currentTime: Long
) : GridAdapter(context) {
    var programClickListener: ((Program) -> kotlin.Unit)? = null
    var channelClickListener: ((Channel) -> kotlin.Unit)? = null
    private val channels = mutableListOf<ChannelWithPrograms>()
    /**
     * Zero until setChannels runs, and every offset in createCellInfo and timeToPixels is measured
     * from it.
     */
    private var startTime = 0L
    private var maxProgramCount = 0

    /**
     * Reads back the Program that ProgramViewHolder.bind stored under R.id.item_data on the
     * clicked background.
     */
    private val programClickHandler = object : View.OnClickListener {
        override fun onClick(view: View) {
            programClickListener?.invoke(view.getTag(R.id.item_data) as Program)
        }
    }
    private val channelClickHandler = object : View.OnClickListener {
        override fun onClick(view: View) {
            channelClickListener?.invoke(view.getTag(R.id.item_data) as Channel)
        }
    }

    /**
     * A timeline span at openIndex n shows startTime plus n hours. A channel span looks up its
     * channel with getOrNull, so an index out of range binds null, and the holder then keeps its
     * old content.
     */
    override fun bindSpanView(cellInfo: SpanCellInfo, view: View, context: Context) {
        if (cellInfo.isColumnUnset) {
            val currentDate = Date(startTime)
            val rowDate = withIncremented(currentDate, Calendar.HOUR_OF_DAY, cellInfo.openIndex)
            (view.tag as TimelineViewHolder?)?.bind(rowDate)
        } else {
            (view.tag as ChannelViewHolder?)?.bind(channels.getOrNull(cellInfo.openIndex)?.channel)
        }
    }

    override fun bindCellView(cellInfo: CellInfo, view: View, context: Context) {
        (view.tag as ProgramViewHolder?)?.bind(findProgram(cellInfo))
    }

    /**
     * The safe cast skips timeline views, whose tag is a TimelineViewHolder.
     */
    override fun recycleSpanView(view: View?) {
        (view?.tag as? ChannelViewHolder)?.unbind()
    }

    /**
     * The tag here must be a ProgramViewHolder or null for the cast to succeed.
     */
    override fun recycleCellView(view: View?) {
        (view?.tag as ProgramViewHolder?)?.unbind()
    }

    /**
     * At 1/240000 units per millisecond, one hour is 15 units. A program from 30 to 90 minutes
     * after startTime starts at 1,800,000 ms, which gives 7.5 and truncates to 7. It ends at
     * 5,400,000 ms, which gives 22. Its span is 22 - 7 = 15. A two-minute program gets 0 and so
     * takes the minimum span of 1. A column beyond the channel's program list yields no cell.
     */
    override fun createCellInfo(column: Int, row: Int): CellInfo? {
        val result = CellInfo(column, row)
        val program = channels[row].programs?: emptyList()
        if (column >= program.size) {
            return null
        }
        program[column].let {
            val startOffset = it.start - startTime
            val endOffset = it.end - startTime
            val pxPerMs = 1.0f / 240000 // column width / millis in hour
            val posInPixels = (startOffset * pxPerMs).toInt()
            result.setRowSpan(max(1, (endOffset * pxPerMs).toInt() - posInPixels))
            result.setIndex(posInPixels)
            result.setLastIndex(row)
            result.setStableId(it.epgId)
        }

        return result
    }

    /**
     * Returns the channel count to GridAdapter.
     */
    override fun getColumnType(column: Int): Int {
        return channels.size
    }

    /**
     * Returns the largest program count recorded by setChannels.
     */
    override fun getRowType(column: Int): Int {
        return maxProgramCount
    }

    override fun createSpanCellInfo(index: Int, parent: Int): SpanCellInfo {
        val spanCellInfo = super.createSpanCellInfo(index, parent)
        if (spanCellInfo.isColumnUnset) {
            spanCellInfo.setViewType(CellType.TIMELINE)
            // A span of 15 units covers one hour on the scale used in createCellInfo.
            spanCellInfo.setRowSpan(15)
        } else {
            spanCellInfo.setViewType(CellType.CHANNEL)
        }
        return spanCellInfo
    }

    override fun createSpanView(timeline: SpanCellInfo, context: Context, parent: ViewGroup): View {
        return if (timeline.isColumnUnset) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_epg_header_timeline, parent, false)
            view.tag = TimelineViewHolder(view)
            view
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_epg_header_channel, parent, false)
            view.tag = ChannelViewHolder(view)
            view
        }
    }

    override fun createCellView(cellItem: CellInfo, context: Context, parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_epg_grid, parent, false)
        view.tag = ProgramViewHolder(view)
        return view
    }

    /**
     * The constant factor equals the 1/240000 used in createCellInfo, so the offset is turned into
     * grid units and then multiplied by pxPerMs. For example, one hour after startTime is 15
     * units, and with pxPerMs = 10 the result is 150.
     */
    fun timeToPixels(pxPerMs: Float, time: Long): Int {
        return (pxPerMs * 4.1666667e-06f * (time - startTime)).toInt()
    }

    /**
     * getOrNull on both levels returns null instead of throwing when the cell lies outside the
     * stored data.
     */
    private fun findProgram(cellInfo: CellInfo): Program? {
        return channels.getOrNull(cellInfo.getColumn())?.programs?.getOrNull(cellInfo.getRow())
    }

    fun setChannels(newChannels: List<ChannelWithPrograms>?) {
        channels.clear()
        newChannels?.let { channels.addAll(it) }

        // A channel with null programs counts as 0. An empty list leaves max() null, so the
        // previous count is kept.
        maxProgramCount = channels.map { it.programs?.size ?: 0 }.max() ?: maxProgramCount
        // Channels without programs contribute Long.MAX_VALUE, so they never win the min. With no
        // programs at all, startTime stays Long.MAX_VALUE.
        startTime = Long.MAX_VALUE
        startTime = channels.map { val first = it.programs?.getOrNull(0)
            first?.start ?: startTime
        }.min() ?: startTime
        // Round the earliest start down to the start of its hour
        startTime = Date(startTime).run {
            // The hour is read before clearTime, and the return values of clearTime and increment
            // are discarded, so both must change this Date in place. For example, 14:37 reads hour
            // 14, is cleared, then moves forward 14 hours to 14:00.
            val calendarField = getCalendarField(Calendar.HOUR_OF_DAY)
            clearTime(this)
            increment(this, Calendar.HOUR_OF_DAY, calendarField)
            time
        }

        // Called last, so the grid sees the new channels, counts and startTime together.
        notifyDataChanged()
    }

    private inner class ChannelViewHolder(view: View) {
        private val logoImageView = view.findViewById<ImageView>(R.id.channelLogo)
        private val channelNumberView = view.findViewById<TextView>(R.id.channelNumber)

        fun unbind() {
            logoImageView.setOnClickListener(null)
        }

        fun bind(channel: Channel?) {
            channel?.let {
                val iconUrl = it.images?.negativeColoredIcon?.url
                if (iconUrl != null) {
                    val imageUrl = UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, iconUrl)
                    logoImageView.loadImage(imageUrl)
                } else {
                    // Resource 0 clears any logo left over from a previously bound channel.
                    logoImageView.setImageResource(0)
                }
                logoImageView.setTag(R.id.item_data, it)
                logoImageView.setOnClickListener(channelClickHandler)
                // A positive userWeight takes precedence over weight.
                channelNumberView.text = if (it.userWeight > 0) it.userWeight.toString() else it.weight.toString()
            }
        }
    }

    private inner class ProgramViewHolder(view: View) {
        private val backgroundView = view.findViewById<ConstraintLayout>(R.id.programBackground)
        private val nameTextView = view.findViewById<TextView>(R.id.programName)
        private val startTimeView = view.findViewById<TextView>(R.id.programStartTime)
        private val recordedIndicatorView = view.findViewById<View>(R.id.recordedIndicator)
        private val multiDimensionView = view.findViewById<ImageView>(R.id.multiDimension)
        /**
         * Both drawables are loaded once per holder and reused on every bind.
         */
        private val pastBackground = ContextCompat.getDrawable(context, R.drawable.bg_epg_grid_past_program)
        private val futureBackground = ContextCompat.getDrawable(context, R.drawable.bg_epg_grid_future_program)

        fun unbind() {
            backgroundView.setOnClickListener(null)
        }

        fun bind(program: Program?) {
            program?.let {
                nameTextView.text = it.name
                startTimeView.text = Date(it.start).formatEpgTime()
                // The recorded marker appears only when the program has a pvrProgramId and the
                // user is logged in.
                recordedIndicatorView.makeVisible(it.pvrProgramId != null && UserSessionStore.isLoggedIn())
                multiDimensionView.makeVisible(it.multi)
                backgroundView.background = when {
                    it.start < currentTime -> pastBackground
                    else -> futureBackground
                }
                backgroundView.setTag(R.id.item_data, it)
                backgroundView.setOnClickListener(programClickHandler)
            }
        }
    }

    private inner class TimelineViewHolder(view: View) {
        private val timeTextView = (view as TextView)

        fun bind(date: Date) {
            timeTextView.text = date.formatEpgTime()
        }
    }
}
