/*
 * Shows a text message for a set time and then hides it; it starts hidden, and each new message
 * cancels any pending hide, so only the latest duration counts.
 */
package cz.pelvalin.o2.o2tv.player.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class SeekingDisabledMessageView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

	init {
		visibility = GONE
	}

	private val hideRunnable = Runnable {
		visibility = GONE
	}

	fun showMessage(messageText: String, durationMillis: Long) {
		handler.removeCallbacks(hideRunnable)
		text = messageText
		visibility = VISIBLE
		handler.postDelayed(hideRunnable, durationMillis)
	}
}
