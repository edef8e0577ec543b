/*
 * Mediator request for the legacy-app migration status of one subscription code. createCall passes
 * that code, the tenant name from TenantConfig and a fixed user agent to the mediator service.
 */
package cz.o2.o2tv.core.rest.migration.requests

import android.os.Build

import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.mediator.requests.MediatorApiRequest
import cz.o2.o2tv.core.rest.migration.responses.LegacyAppMigrationStatusResponse

import network.ApiCall

import config.TenantConfig

/**
 * Request to check subscription migration
 */
class GetLegacyAppMigrationStatusRequest(
    private val subscriptionCode: String
) : MediatorApiRequest<LegacyAppMigrationStatusResponse>() {

    companion object {
        /**
         * Built once, when the companion initialises, from a fixed prefix plus the device's
         * Android release.
         */
        private val userAgent: String = "okhttp/4.10.0 Android ${Build.VERSION.RELEASE}"
    }

    override fun requiresLogin(): Boolean = User.isLogged()

    override fun createCall(): ApiCall<LegacyAppMigrationStatusResponse> {
        return ApiClient.getMediatorService().migrateStatus(
            subscriptionCode = this.subscriptionCode,
            tenantName = TenantConfig.getTenantName(),
            userAgent = userAgent
        )
    }

}
