/*
 * A user service as an optional id and description, both null by default.
 */
package cz.o2.o2tv.core.models.mediator

import androidx.annotation.Keep


@Keep
data class UserService(val id: String? = null, val description: String? = null)
