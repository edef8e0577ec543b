/*
 * Immutable provider record of a code, a name and a separateSection flag, all defaulted.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

@Keep
data class ContentProvider(

        val separateSection: Boolean = false,

        val code: String = "",

        val name: String = ""
)
