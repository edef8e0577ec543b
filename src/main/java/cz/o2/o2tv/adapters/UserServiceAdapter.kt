/*
 * Shows UserService items as rows of padded white text, built from the platform's simple
 * selectable list item. Item storage and the base binding come from ClickListAdapter. This class
 * then binds each row's item through the view holder.
 */
package cz.o2.o2tv.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import cz.o2.o2tv.R
import cz.o2.o2tv.adapter.ClickListAdapter
import cz.o2.o2tv.carousel.UserServiceViewHolder
import cz.o2.o2tv.core.models.mediator.UserService
import org.jetbrains.anko.textColor

class UserServiceAdapter : ClickListAdapter<UserService, UserServiceViewHolder>() {

    /**
     * The root of simple_selectable_list_item is a TextView, which is why the cast holds. Each new
     * row gets 16dp horizontal and 8dp vertical padding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): UserServiceViewHolder =
        UserServiceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_selectable_list_item, parent, false)
                .also { view ->
                    (view as TextView).also { tv ->
                        tv.textColor = Color.WHITE
                        val horizontalPadding = parent.context.resources
                            .getDimensionPixelSize(R.dimen.padding_16dp)
                        val verticalPadding = parent.context.resources
                            .getDimensionPixelSize(R.dimen.padding_8dp)
                        tv.setPadding(horizontalPadding, verticalPadding,
                            horizontalPadding, verticalPadding)
                    }
                })

    override fun onBindViewHolder(holder: UserServiceViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)
        // The superclass binds first. getOrNull skips an index with no item, and a null list is
        // skipped too, leaving the holder's previous content in place.
        items?.getOrNull(i)?.also {
            holder.bind(it)
        }
    }
}
