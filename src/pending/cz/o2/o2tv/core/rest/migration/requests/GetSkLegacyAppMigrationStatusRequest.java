/*
 * Request for the legacy app migration status, run through UnityApiRequest but with its call built
 * by the migration API.
 */
package cz.o2.o2tv.core.rest.migration.requests;

import cz.o2.o2tv.core.models.User;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.migration.responses.LegacyAppMigrationStatusResponse;
import cz.o2.o2tv.core.rest.unity.requests.UnityApiRequest;

import l6.b;

public final class GetSkLegacyAppMigrationStatusRequest extends UnityApiRequest<LegacyAppMigrationStatusResponse> {

    /**
     * Returns the current logged-in flag, so the answer follows User state each time it is asked.
     */
    @Override
    protected boolean requiresLogin() {
        return User.INSTANCE.isLogged();
    }

    /**
     * Takes the call from ApiClient.Companion's migration API rather than the Unity API.
     */
    @Override
    public b<LegacyAppMigrationStatusResponse> createCall() {
        return ApiClient.Companion.getMigrationApi().getSkLegacyAppMigrationStatus();
    }
}
