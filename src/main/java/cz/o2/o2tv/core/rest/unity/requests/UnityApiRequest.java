package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.request.RestRequest;

import retrofit2.Call;

/**
 * Base for the unity content API: its calls work without a login, the access token (if any)
 * travels in the default headers.
 */
public abstract class UnityApiRequest<T> extends RestRequest<T> {

    public abstract Call<T> createCall();

    @Override
    public Call<T> buildRequest() {
        return createCall();
    }

    @Override
    protected boolean requiresCredentials() {
        return false;
    }
}
