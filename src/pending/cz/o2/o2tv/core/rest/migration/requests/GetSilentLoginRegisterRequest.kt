/*
 * Mediator request that registers the device for silent login and expects no response body.
 */
package cz.o2.o2tv.core.rest.migration.requests

import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.mediator.requests.MediatorApiRequest

import network.ApiCall

/**
 * Request to register device for silent login
 */
class GetSilentLoginRegisterRequest(
    private val accessToken: String,
    private val androidId: String
) : MediatorApiRequest<Void>() {


    override fun requiresLogin(): Boolean = User.isLogged()

    /**
     * The Android ID travels in the body's silentLoginData field, next to the access token.
     */
    override fun createCall(): ApiCall<Void> {
        return ApiClient.getMediatorService()
            .silentLoginRegister(
                SilentLoginRegisterData(
                    silentLoginData = androidId,
                    accessToken = accessToken
                )
            )
    }
}
