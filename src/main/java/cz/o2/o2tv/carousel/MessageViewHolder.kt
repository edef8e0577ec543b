/*
 * Shows a message's title and content in a full-width MessageView row. The view is created in
 * code, so its layout params are set in init.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.core.models.MessageItem
import cz.o2.o2tv.views.MessageView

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
