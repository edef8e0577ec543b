/*
 * Holds the three views of the rating card and declares the callbacks its two answer buttons
 * report to; text and click wiring are set by whoever binds the holder.
 */
package cz.o2.o2tv.carousel

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.o2.o2tv.R
import cz.o2.o2tv.core.models.AppRatingItem

/**
 * The app rating card: a question and two answer buttons.
 */
class AppRatingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val queryTextView: TextView = view.findViewById(R.id.textView_query)
    val negativeButton: TextView = view.findViewById(R.id.button_negative)
    val positiveButton: TextView = view.findViewById(R.id.button_positive)
}

/**
 * Both callbacks receive the rating item the card was bound to.
 */
interface AppRatingListener {
    fun onPositiveClick(ratingCard: AppRatingItem)
    fun onNegativeClick(ratingCard: AppRatingItem)
}
