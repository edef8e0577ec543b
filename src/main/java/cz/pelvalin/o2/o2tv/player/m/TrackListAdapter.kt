/*
 * Shows a flat list of track-selection rows in a RecyclerView: section headers followed by video
 * bitrate, audio language and subtitle language entries. The caller assigns items, which rebinds
 * the whole list, and sets the three listeners. Binding turns each item into a TextView label,
 * marks it selected from its SelectableValue, and stores its position in the view's tag. The
 * shared click listener reads that tag back, looks up the item and passes its value to the
 * listener for its kind. Header rows are never given the click listener, so taps on them do
 * nothing.
 */
package cz.pelvalin.o2.o2tv.player.m

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.o2.o2tv.player.R
import cz.pelvalin.o2.o2tv.player.model.RootLocaleHolder
import cz.pelvalin.o2.o2tv.player.model.SelectableValue
import java.util.Locale

class TrackListAdapter(
    context: Context
) : RecyclerView.Adapter<TrackListAdapter.TrackViewHolder>() {

    /**
     * intVal is the RecyclerView view type that getItemViewType returns and onCreateViewHolder
     * compares against, so the four values must stay distinct.
     */
    enum class ItemType(val intVal: Int) {
        HEADER(0),
        VIDEO_TRACK(1),
        AUDIO_TRACK(2),
        SUBTITLE_TRACK(3)
    }

    abstract class Item(
        val type: ItemType
    )

    class HeaderItem(
        val text: String? = null
    ) : Item(ItemType.HEADER) {

    }

    class VideoItem(
        val selectableBitrate: SelectableValue<Int>
    ) : Item(ItemType.VIDEO_TRACK)

    class AudioItem(
        val selectableLocale: SelectableValue<Locale>
    ) : Item(ItemType.AUDIO_TRACK)

    class SubtitleItem(
        val selectableLocale: SelectableValue<Locale>
    ) : Item(ItemType.SUBTITLE_TRACK)

    /**
     * onCreateViewHolder gives the TextView it creates, which is the whole item view, the id
     * android.R.id.title, so this lookup finds the root view itself.
     */
    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mTextView = view.findViewById<TextView>(android.R.id.title)

        fun bindText(string: String) {
            this.mTextView.text = string
        }
    }

    var items: List<Item>? = null
        set(value) {
            // Assigning null empties the adapter, because getItemCount then returns 0.
            field = value
            notifyDataSetChanged()
        }

    var audioListener: LocaleSelectListener? = null

    var subtitleListener: LocaleSelectListener? = null

    var bitrateListener: BitrateSelectListener? = null

    /**
     * Read once at construction: edgePadding pads header sides and the top and bottom of track
     * rows, while itemPadding pads the sides of track rows.
     */
    private val edgePadding = context.resources.getDimensionPixelSize(R.dimen.player_track_list_edge_padding)
    private val itemPadding = context.resources.getDimensionPixelSize(R.dimen.player_track_list_item_padding)

    /**
     * formatBitrate indexes this array from 0 to 4, so it needs at least five entries.
     */
    private val qualityLabels = context.resources.getStringArray(R.array.video_qualities)

    /**
     * The tag is the adapter position written during binding. A missing or non-Int tag makes the
     * cast throw, and the click is dropped after the stack trace is printed.
     */
    private val clickListener = View.OnClickListener { v ->
        val position = try {
            v.tag as Int
        } catch (e: Exception) {
            e.printStackTrace()
            return@OnClickListener
        }

        // The position is looked up again in the current items, so a tag past the end yields null,
        // falls to else and is ignored.
        val item = items?.getOrNull(position)
        when (item) {
            is VideoItem -> bitrateListener?.onBitrateSelected(item.selectableBitrate.value)
            is AudioItem -> audioListener?.onLocaleSelected(item.selectableLocale.value)
            is SubtitleItem -> subtitleListener?.onLocaleSelected(item.selectableLocale.value)
            else -> return@OnClickListener
        }
    }

    /**
     * Headers and tracks take separate paths. Headers get text, background and padding, then
     * return early. Track rows get a label, the position tag, the selected state and the click
     * listener.
     */
    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val item = items?.getOrNull(position) ?: return

        val resources = holder.itemView.resources

        if (item is HeaderItem) {
            holder.bindText(item.text ?: "")

            // A header at position 0 has no background and uses edgePadding on top. A later
            // header, for example one at position 4, gets the fill drawable and item padding on
            // top, which separates it from the rows above.
            holder.itemView.setBackgroundResource(if (position == 0) 0 else R.drawable.menu_subtitle_title_fill)
            holder.itemView.setPadding(
                edgePadding,
                if (position == 0) edgePadding else resources.getDimensionPixelSize(R.dimen.player_track_list_item_padding),
                edgePadding,
                0
            )

            return
        }

        // Each branch sets the label and tag and yields its SelectableValue, so the selected state
        // is applied once below. A bitrate of Int.MAX_VALUE shows the auto label, and a subtitle
        // equal to the root locale shows the off label.
        val selectable = when (item) {
            is VideoItem -> {
                holder.bindText(
                    if (item.selectableBitrate.value == Int.MAX_VALUE) resources.getString(R.string.player_auto_binding)
                    else formatBitrate(item.selectableBitrate.value)
                )
                holder.itemView.tag = position
                item.selectableBitrate
            }
            is AudioItem -> {
                holder.bindText(item.selectableLocale.value.displayLanguage)
                holder.itemView.tag = position
                item.selectableLocale
            }
            is SubtitleItem -> {
                holder.bindText(
                    if (item.selectableLocale.value == RootLocaleHolder.getRoot()) resources.getString(R.string.player_subtitle_off)
                    else item.selectableLocale.value.displayLanguage
                )
                holder.itemView.tag = position
                item.selectableLocale
            }
            else -> throw IllegalArgumentException("ItemType is not supported")
        }

        // The selected state drives the controls_text color state list that onCreateViewHolder
        // sets on track rows.
        holder.itemView.isSelected = selectable.isSelected
        holder.itemView.setPadding(itemPadding, edgePadding, itemPadding, edgePadding)
        holder.itemView.setOnClickListener(clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        // Both branches build a bare TextView with the id title so that TrackViewHolder can find
        // it. Headers get the header text size and white text. Track rows get the content text
        // size and the controls_text color state list. Any other view type throws.
        return if (viewType == ItemType.HEADER.intVal) {
            val context = parent.context
            TrackViewHolder(TextView(context).apply {
                id = android.R.id.title
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.resources.getDimension(R.dimen.player_track_list_header_size))
                setTextColor(Color.WHITE)
                gravity = Gravity.START
            })
        } else if (
            viewType == ItemType.VIDEO_TRACK.intVal ||
            viewType == ItemType.AUDIO_TRACK.intVal ||
            viewType == ItemType.SUBTITLE_TRACK.intVal
        ) {
            val context = parent.context
            TrackViewHolder(TextView(context).apply {
                id = android.R.id.title
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    parent.resources.getDimension(R.dimen.player_track_list_content_size)
                )
                setTextColor(ContextCompat.getColorStateList(
                    context,
                    R.color.controls_text
                ))
                gravity = Gravity.START
            })
        } else throw IllegalArgumentException("ViewType is not supported")
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * Throws when items is null or the position is out of range, instead of returning a default
     * view type.
     */
    override fun getItemViewType(position: Int) = items?.getOrNull(position)?.type?.intVal
        ?: throw IllegalArgumentException("Unknown type or null object")

    // Higher bitrates map to lower indices of the quality labels; out-of-range values use the last label.
    private fun formatBitrate(value: Int) = when (value) {
        in 0..600000 -> qualityLabels[4]
        in 600001..1000000 -> qualityLabels[3]
        in 1000001..2000000 -> qualityLabels[2]
        in 2000001..3000000 -> qualityLabels[1]
        in 3000001..Int.MAX_VALUE -> qualityLabels[0]
        else -> qualityLabels[4]
    }

    /**
     * Receives the raw bitrate of the tapped video row, which is Int.MAX_VALUE for the auto entry.
     */
    interface BitrateSelectListener {
        fun onBitrateSelected(bitrate: Int)
    }

    /**
     * Shared by audioListener and subtitleListener. For subtitles, the root locale is the value
     * that the off row carries.
     */
    interface LocaleSelectListener {
        fun onLocaleSelected(locale: Locale)
    }
}
