/*
 * Shows channels in sections, each with a header, a loading spinner, an empty-state text and one
 * checkbox row per channel. Callers create ChannelGroupSection or SelectedChannelGroupSection
 * instances, set their headerText, channels and callbacks, and add them to this adapter. On bind,
 * each checkbox gets its row position as tag and a shared listener, which maps the tag back to a
 * channel in the current list. The selected variant also tags the whole row and reports row
 * clicks.
 */
package cz.o2.o2tv.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.carousel.ChannelViewHolder
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.extensions.applyIfNotNull
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class ChannelGroupAdapter : SectionedRecyclerViewAdapter() {

    open class ChannelGroupSection : Section(createSectionConfig()) {

        companion object {
            /**
             * The item layout comes from this resource. The three WillBeProvided flags make the
             * library call this section's getHeaderView, getLoadingView and getEmptyView.
             */
            private fun createSectionConfig(): SectionParameters = SectionParameters.builder()
                .apply {
                    itemResourceId(R.layout.item_edit_channel_group_section)
                    headerViewWillBeProvided()
                    loadingViewWillBeProvided()
                    emptyViewWillBeProvided()
                }.build()
        }

        var headerText: String? = null

        /**
         * Null counts as zero items. Checkbox tags hold positions from the last bind, and they
         * index whatever list is current when a listener fires.
         */
        var channels: List<Channel>? = null

        /**
         * Receives the channel and the new checked state. While this is null, checkbox changes are
         * dropped.
         */
        var onCheckedCallback: ((Channel, Boolean) -> Unit)? = null

        protected val checkedChangeListener by lazy {
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    // Detaching here means later toggles of the same checkbox go unreported until
                    // onBindItemViewHolder attaches the listener again.
                    button.setOnCheckedChangeListener(null)
                    // The tag is the row position written at bind time. With tag 3, the channel at
                    // index 3 of channels goes to the callback.
                    applyIfNotNull(button.tag, onCheckedCallback) { position, listener ->
                        channels?.get(position as Int)?.let {
                            listener.invoke(it, isChecked)
                        }
                    }
                }
            }
        }

        // Number of channels in the section
        override fun getContentItemsTotal(): Int = channels?.size ?: 0

        // Binds a channel row
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            (holder as? ChannelViewHolder)?.apply {
                bind(channels?.get(i))
                // The position i is relative to the section, matching the indices of channels.
                checkBox.tag = i
                checkBox.setOnCheckedChangeListener(checkedChangeListener)
            }
        }

        // Creates the holder of a channel row
        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder =
            ChannelViewHolder(view)

        // Loading view
        override fun getLoadingView(parent: ViewGroup): View =
            FrameLayout(parent.context).apply {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view spans the full width
                // and is as tall as the centred spinner plus 16dp padding on each side.
                parent.context.resources.also { res ->
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                    val padding = res.getDimensionPixelSize(R.dimen.padding_16dp)
                    setPadding(padding, padding, padding, padding)
                    addView(ProgressBar(parent.context).apply {
                        layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                            gravity = Gravity.CENTER
                        }
                    })
                }
            }

        // Empty view
        override fun getEmptyView(parent: ViewGroup): View =
            TextView(parent.context).apply {
                parent.context.resources.also { res ->
                    layoutParams = ViewGroup.LayoutParams(-1, -2)
                    // The text comes from the L lookup by key, not from Android string resources.
                    text = L.getString("program.user.channel.groups.empty")
                    val padding = res.getDimensionPixelSize(R.dimen.padding_16dp)
                    setPadding(padding, padding, padding, padding)
                    gravity = Gravity.CENTER
                }
            }

        // Header view
        override fun getHeaderView(parent: ViewGroup): View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_edit_channel_group_section_header, parent, false).apply {
                    // headerText is read only when the header view is created. A null value leaves
                    // the title empty.
                    findViewById<TextView>(R.id.textView_title).text = headerText
                }
    }

    /**
     * Variant for channels already chosen: rows are bound with an extra flag, a tap on the whole
     * row is reported, and the empty state uses its own text key.
     */
    class SelectedChannelGroupSection : ChannelGroupSection() {

        var onChannelSelected: ((Channel) -> Unit)? = null

        /**
         * Resolves the channel from the row's position tag. getOrNull skips positions past the end
         * of the list, and any exception, such as from a non-Int tag, is printed rather than
         * thrown.
         */
        private val itemClickListener by lazy {
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        (channels?.getOrNull(view.tag as Int))?.let { onChannelSelected?.invoke(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            (holder as? ChannelViewHolder)?.apply {
                // Reuses the parent's checkbox listener, so onCheckedCallback fires here as in the
                // base section.
                bind(channels?.get(i), true)
                checkBox.tag = i
                checkBox.setOnCheckedChangeListener(checkedChangeListener)
                itemView.tag = i
                itemView.setOnClickListener(itemClickListener)
            }
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder =
            ChannelViewHolder(view)

        override fun getEmptyView(parent: ViewGroup): View =
            TextView(parent.context).apply {
                parent.context.resources.also { res ->
                    text = L.getString("program.user.channel.groups.selected.empty")
                    val padding = res.getDimensionPixelSize(R.dimen.padding_16dp)
                    setPadding(padding, padding, padding, padding)
                    gravity = Gravity.CENTER
                }
            }
    }
}
