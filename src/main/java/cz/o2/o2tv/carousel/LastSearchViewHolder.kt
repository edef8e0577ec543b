/*
 * Shows one previous search as a full-width LastSearchView row with its title. Because the holder
 * extends BaseViewHolder, its row can use the shared position click binding.
 */
package cz.o2.o2tv.carousel

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.views.LastSearchView

class LastSearchViewHolder(parent: ViewGroup) : BaseViewHolder(LastSearchView(parent.context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    fun bind(item: LastSearchItem) {
        (itemView as LastSearchView).setItemTitle(item.title)
    }
}
