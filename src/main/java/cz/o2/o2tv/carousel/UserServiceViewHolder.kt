/*
 * Shows a UserService's description as the row's text, so the view must be a TextView.
 */
package cz.o2.o2tv.carousel

import android.view.View
import android.widget.TextView
import cz.o2.o2tv.core.models.mediator.UserService

class UserServiceViewHolder(view: View) : BaseViewHolder(view) {
    fun bind(userService: UserService) {
        (itemView as TextView).text = userService.description
    }
}
