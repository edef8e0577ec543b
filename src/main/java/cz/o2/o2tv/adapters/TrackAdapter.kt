/*
 * Lists the playback format choices: header rows, and selectable video quality, audio and subtitle
 * rows. Each TrackItem carries a TrackType whose value is the row's view type, and
 * onCreateViewHolder builds a plain TextView styled either as a header or as a choice. Binding a
 * selectable row stores its position in the view's tag and sets one shared click listener. That
 * listener reads the tag back and passes the item's bitrate or track to the matching callback.
 * Replacing items redraws the whole list.
 */
package cz.o2.o2tv.adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.o2.o2tv.player.model.SelectableValue
import cz.o2.o2tv.R
import cz.o2.o2tv.cast.hls.TrackInfo
import cz.o2.o2tv.cast.model.MediaData

/**
 * The context is read once in init for the paddings and quality labels and is not kept.
 */
class TrackAdapter(context: Context) : RecyclerView.Adapter<TrackAdapter.TrackViewHolder>() {

    // ARGS

    var items: List<TrackItem>? = null
        set(value) {
            field = value
            // Every assignment redraws all rows without diffing, and null shows an empty list.
            notifyDataSetChanged()
        }

    // CALLBACKS

    var bitrateCallback: ((MediaData.Bitrate) -> Unit)? = null
    var audioCallback: ((TrackInfo) -> Unit)? = null
        private set
    var subtitleCallback: ((TrackInfo) -> Unit)? = null
        private set

    private var horizontalPadding: Int = 0
    private var indentPadding: Int = 0
    private lateinit var qualityLabels: Array<String>

    init {
        context.resources.also { res ->
            horizontalPadding = res.getDimensionPixelSize(R.dimen.padding_16dp)
            indentPadding = res.getDimensionPixelSize(R.dimen.padding_32dp)
            // formatBitrate reads indexes 0 to 4 of this array, so the array needs at least five
            // labels.
            qualityLabels = res.getStringArray(R.array.video_qualities)
        }
    }

    private val itemClickListener by lazy {
        object : View.OnClickListener {

            override fun onClick(view: View?) {
                // The tag holds the position set when the row was bound. A null view, or a tag
                // that is not an Int, prints the stack trace and ignores the click; a position
                // that is no longer in items is ignored too.
                val position = try {
                    view!!.tag as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                items?.getOrNull(position)?.apply {
                    when (this) {
                        is VideoTrackItem -> bitrateCallback?.invoke(selectableBitrate.value)
                        is AudioTrackItem -> audioCallback?.invoke(selectableLocale.value)
                        is SubtitleTrackItem -> subtitleCallback?.invoke(selectableLocale.value)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    // Maps a bitrate to one of the video quality labels
    private fun formatBitrate(bitrate: Int) =
        when {
            (bitrate !in 0..600000) -> when {
                (bitrate !in 600001..1000000) -> when {
                    (bitrate in 1000001..2000000) -> qualityLabels[2]
                    (bitrate in 2000001..3000000) -> qualityLabels[1]
                    (bitrate in 3000000..Int.MAX_VALUE) -> qualityLabels[0]
                    else -> qualityLabels[4]
                }
                else -> qualityLabels[3]
            }
            else -> qualityLabels[4]
        }

    override fun onBindViewHolder(holder: TrackViewHolder, i: Int) {
        val item = items?.getOrNull(i)
        val resources = holder.itemView.resources
        // A null item binds nothing, and a TrackItem subclass other than the four handled here
        // throws.
        when (item) {
            null -> {
            }
            is HeaderItem -> {
                holder.setText(item.text ?: "")
                // The first header has no divider and takes horizontalPadding as its top padding;
                // later headers get the divider and the larger padding_32dp top padding.
                holder.itemView.setBackgroundResource(
                    if (i == 0) 0 else R.drawable.divider_horizontal)
                holder.itemView.setPadding(horizontalPadding,
                    if (i == 0) horizontalPadding else resources
                        .getDimensionPixelSize(R.dimen.padding_32dp),
                    horizontalPadding, 0)
            }
            is VideoTrackItem -> {
                // -1 shows the auto label, and other values go through formatBitrate. For example,
                // 1500000 gives qualityLabels[2], 800000 gives qualityLabels[3] and 500000 gives
                // qualityLabels[4].
                val text = when (item.selectableBitrate.value.value) {
                    -1 -> resources.getString(R.string.formats_auto)
                    else -> formatBitrate(item.selectableBitrate.value.value)
                }
                holder.setText(text)
                holder.itemView.tag = i
                // isSelected marks the current choice, which the color state list set in
                // onCreateViewHolder can show.
                holder.itemView.isSelected = item.selectableBitrate.isSelected
                holder.itemView.setPadding(indentPadding, horizontalPadding,
                    indentPadding, horizontalPadding)
                // All selectable rows share one listener, which tells them apart by the position
                // tag set above.
                holder.itemView.setOnClickListener(itemClickListener)
            }
            is AudioTrackItem -> {
                holder.setText(item.selectableLocale.value.language)
                holder.itemView.tag = i
                holder.itemView.isSelected = item.selectableLocale.isSelected
                holder.itemView.setPadding(indentPadding, horizontalPadding,
                    indentPadding, horizontalPadding)
                holder.itemView.setOnClickListener(itemClickListener)
            }
            is SubtitleTrackItem -> {
                // A subtitle track whose name is empty is labelled with the formats_disabled
                // string; any other track shows its language.
                val text = when (item.selectableLocale.value.name) {
                    "" -> resources.getString(R.string.formats_disabled)
                    else -> item.selectableLocale.value.language
                }
                holder.setText(text)
                holder.itemView.tag = i
                holder.itemView.isSelected = item.selectableLocale.isSelected
                holder.itemView.setPadding(indentPadding, horizontalPadding,
                    indentPadding, horizontalPadding)
                holder.itemView.setOnClickListener(itemClickListener)
            }
            else -> throw IllegalArgumentException("ItemType is not supported")
        }
    }

    /**
     * Headers and choices differ only in text size and color. Choices use the color_format state
     * list, so their color can follow the selected state set in onBindViewHolder. Any other view
     * type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TrackViewHolder =
        when (i) {
            TrackType.HEADER.value -> {
                TrackViewHolder(TextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(-1, -2)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        parent.resources.getDimension(R.dimen.format_title))
                    setTextColor(Color.WHITE)
                    gravity = Gravity.START
                })
            }
            TrackType.VIDEO_TRACK.value,
            TrackType.AUDIO_TRACK.value,
            TrackType.SUBTITLE_TRACK.value -> {
                TrackViewHolder(TextView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(-1, -2)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        parent.resources.getDimension(R.dimen.format_item))
                    setTextColor(
                        ContextCompat.getColorStateList(parent.context, R.color.color_format))
                    gravity = Gravity.START
                })
            }
            else -> throw IllegalArgumentException("ViewType is not supported")
        }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Throws when the position has no item. When items is null, getItemCount returns 0, so no
     * position is requested.
     */
    override fun getItemViewType(i: Int): Int =
        items?.getOrNull(i)?.type?.value ?: throw IllegalArgumentException(
            "Unknown type or null object")

    /**
     * Each value is also the RecyclerView view type of its rows.
     */
    enum class TrackType(private val intVal: Int) {
        HEADER(0),
        VIDEO_TRACK(1),
        AUDIO_TRACK(2),
        SUBTITLE_TRACK(3);

        val value: Int
            get() = intVal
    }

    abstract class TrackItem(val type: TrackType)

    class HeaderItem(val text: String? = null) : TrackItem(TrackType.HEADER)

    class VideoTrackItem(val selectableBitrate: SelectableValue<MediaData.Bitrate>) :
        TrackItem(TrackType.VIDEO_TRACK)

    class AudioTrackItem(val selectableLocale: SelectableValue<TrackInfo>) :
        TrackItem(TrackType.AUDIO_TRACK)

    class SubtitleTrackItem(val selectableLocale: SelectableValue<TrackInfo>) :
        TrackItem(TrackType.SUBTITLE_TRACK)

    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The holder's view has to be a TextView, which is how onCreateViewHolder builds every
         * row.
         */
        private val textView = view as TextView
        fun setText(string: String) {
            textView.text = string
        }
    }
}
