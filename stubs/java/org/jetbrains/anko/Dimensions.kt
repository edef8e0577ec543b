// Stand-in for Anko commons' dimension helper (org.jetbrains.anko, served by no registry).
package org.jetbrains.anko

import android.content.Context
import androidx.annotation.DimenRes

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
