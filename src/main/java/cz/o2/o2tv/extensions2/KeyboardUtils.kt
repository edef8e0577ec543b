/*
 * Hides the soft keyboard for this activity and clears focus from the focused view, or from a new
 * unattached view when nothing has focus.
 */
package cz.o2.o2tv.extensions2

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.hideSoftwareKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    var view: View? = currentFocus
    if (view == null) {
        view = View(this)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}
