@file:JvmName("ViewExtensions")

package cz.o2.o2tv.extensions2

import android.view.View

/**
 * Shows the view, or hides it with [hiddenVisibility] (GONE unless INVISIBLE is passed).
 */
@JvmOverloads
fun View.makeVisible(visible: Boolean, hiddenVisibility: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else hiddenVisibility
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE
