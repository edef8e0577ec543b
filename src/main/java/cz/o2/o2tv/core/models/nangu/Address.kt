/*
 * An address with only optional first and last names, compared by identity since it is not a data
 * class.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

@Keep
class Address(
        val firstName: String? = null,
        val lastName: String? = null
)
