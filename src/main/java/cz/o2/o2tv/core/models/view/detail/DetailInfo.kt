/*
 * Pairs an optional text value with an optional drawable resource icon.
 */
package cz.o2.o2tv.core.models.view.detail

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class DetailInfo(
        val value: String? = null,
        @DrawableRes
        val iconRes: Int? = null
)
