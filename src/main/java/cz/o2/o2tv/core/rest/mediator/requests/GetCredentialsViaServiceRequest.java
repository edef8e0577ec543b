/*
 * Builds a mediator loginChoice call from the service key and token given at construction; the
 * response has no body, and no credentials are required.
 */
package cz.o2.o2tv.core.rest.mediator.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;

public final class GetCredentialsViaServiceRequest extends MediatorApiRequest<Void> {

    private final String serviceKey;

    private final String serviceToken;

    public GetCredentialsViaServiceRequest(String serviceKey, String serviceToken) {
        this.serviceKey = serviceKey;
        this.serviceToken = serviceToken;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getMediatorApi().loginChoice(this.serviceKey, this.serviceToken);
    }

    @Override
    protected boolean requiresCredentials() {
        return false;
    }
}
