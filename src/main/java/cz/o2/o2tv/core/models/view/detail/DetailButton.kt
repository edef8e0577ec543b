/*
 * Describes a button: optional label, drawable icon, enabled flag (true by default), DEFAULT or
 * RED style, click callback and an arbitrary tag.
 */
package cz.o2.o2tv.core.models.view.detail

import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class DetailButton(
        val text: String? = null,
        @DrawableRes
        val iconRes: Int? = null,
        val enabled: Boolean = true,
        val type: ButtonType = ButtonType.DEFAULT,
        val action: (() -> Unit)? = null,
        val tag: Any? = null
) {

    enum class ButtonType {
        DEFAULT, RED
    }

    companion object {
        val DISABLED_ALPHA = .5f
    }
}
