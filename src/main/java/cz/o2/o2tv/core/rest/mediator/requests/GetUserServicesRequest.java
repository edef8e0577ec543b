/*
 * Builds a mediator login call from the service key and token given at construction, parsing the
 * reply into a UserServicesContainer; like its MediatorApiRequest base, it requires no
 * credentials.
 */
package cz.o2.o2tv.core.rest.mediator.requests;

import cz.o2.o2tv.core.models.mediator.UserServicesContainer;
import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;

public final class GetUserServicesRequest extends MediatorApiRequest<UserServicesContainer> {

    private final String serviceKey;

    private final String serviceToken;

    public GetUserServicesRequest(String serviceKey, String serviceToken) {
        this.serviceKey = serviceKey;
        this.serviceToken = serviceToken;
    }

    @Override
    public Call<UserServicesContainer> buildRequest() {
        return ApiClient.INSTANCE.getMediatorApi().login(this.serviceKey, this.serviceToken);
    }

    @Override
    protected boolean requiresCredentials() {
        return false;
    }
}
