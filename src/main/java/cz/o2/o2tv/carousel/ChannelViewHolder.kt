package cz.o2.o2tv.carousel

import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.unity.Channel

/**
 * A channel row of the channel group editor: a check box with the channel's name, checked when
 * the channel is in the group.
 */
class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkBox: CompoundButton = view.findViewById(R.id.checkBox)

    fun bind(channel: Channel?, selected: Boolean = false) {
        // The previous row's listener must not hear the state set for this row.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = channel?.name
        checkBox.isChecked = selected
    }
}
