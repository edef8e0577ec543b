/*
 * Holds a remote access token, the user's services (empty by default) and a contact person's name.
 */
package cz.o2.o2tv.core.models.mediator

import androidx.annotation.Keep


@Keep
data class UserServicesContainer(
    val remote_access_token: String? = null,
    val userServices: List<UserService> = emptyList(),
    val contactPersonFirstName: String? = null,
    val contactPersonLastName: String? = null
)
