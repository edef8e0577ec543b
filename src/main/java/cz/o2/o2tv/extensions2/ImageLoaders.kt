@file:JvmName("ImageLoaders")

package cz.o2.o2tv.extensions2

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

@JvmOverloads
fun ImageView.loadImage(url: String?, options: RequestOptions = RequestOptions()) {
    Glide.with(this).load(url).apply(options).into(this)
}

/**
 * Loads the image as the view's background, so the view's own rounding of the background applies.
 */
fun ImageView.loadBackground(url: String?, options: RequestOptions) {
    Glide.with(this).load(url).apply(options).into(object : CustomViewTarget<ImageView, Drawable>(this) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            view.background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            view.background = errorDrawable
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            view.background = placeholder
        }

        override fun onResourceLoading(placeholder: Drawable?) {
            view.background = placeholder
        }
    })
}

/**
 * Drops the image and background the view shows, so a reused view keeps no earlier picture.
 */
fun ImageView.recycleBitmapDrawable() {
    setImageDrawable(null)
    background = null
}

fun TextView.setTextAndIcon(text: String?, @DrawableRes icon: Int) {
    this.text = text
    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
}
