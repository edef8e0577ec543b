// Stand-in for Anko's SDK view property extensions (org.jetbrains.anko, served by no registry).
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

/**
 * Write-only setters for backgrounds, text colour and line count.
 */
var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(color) = setBackgroundColor(color)

var View.backgroundResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(resId) = setBackgroundResource(resId)

var TextView.lines: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(lines) = setLines(lines)

var TextView.textColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(color) = setTextColor(color)
