package cz.o2.o2tv.core.rest.unity.requests;

import androidx.annotation.CallSuper;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.request.RestRequest;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base for the unity content API: its calls work without a login, the access token (if any)
 * travels in the default headers. Any HTTP status outside 200..299 becomes an ApiException.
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

    @Override
    @CallSuper
    public void onResponse(Response<T> response) throws ApiException {
        super.onResponse(response);
        if (response.code() < 200 || response.code() > 299) {
            throw new ApiException("Status code " + response.code());
        }
    }
}
