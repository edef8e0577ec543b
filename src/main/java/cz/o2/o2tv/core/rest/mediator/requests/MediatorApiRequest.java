/*
 * Base class for mediator requests: no credentials are required, and onResponse runs the
 * RestRequest handling first, then turns any status outside 200 to 299 into an ApiException.
 */
package cz.o2.o2tv.core.rest.mediator.requests;

import androidx.annotation.CallSuper;

import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import retrofit2.Response;

public abstract class MediatorApiRequest<T> extends RestRequest<T> {

    @Override
    protected boolean requiresCredentials() {
        return false;
    }

    @Override
    @CallSuper
    public void onResponse(Response<T> response) throws ApiException {
        super.onResponse(response);
        int statusCode = response.code();
        // The first clause is true only when statusCode is below 200, so 204 passes while 199 and
        // 301 throw.
        if (((200 > statusCode ? 1 : (200 == statusCode ? 0 : -1)) > 0) || (statusCode > 299)) {
            throw new ApiException("Status code " + response.code());
        }
    }
}
