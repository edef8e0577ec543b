// Stand-in for Anko's view property extensions (org.jetbrains.anko, served by no registry).
package org.jetbrains.anko

import android.view.View
import androidx.core.content.ContextCompat

/**
 * View padding and colour-resource setters; of these only leftPadding can be read.
 */
internal const val NO_GETTER = "Property does not have a getter"

internal fun noGetter(): Nothing = throw UnsupportedOperationException(NO_GETTER)

var View.backgroundColorResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.padding: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(value) = setPadding(value, value, value, value)
