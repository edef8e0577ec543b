/*
 * Base for requests to the OAuth API: subclasses supply the Retrofit call through createCall,
 * which buildRequest returns unchanged. onResponse first lets RestRequest handle the response,
 * then turns every non-2xx status into an exception. A 401 becomes IncorrectCredentialsException
 * carrying the parsed login error, and any other status becomes ApiException. Anything thrown
 * inside, checked exceptions included, leaves the method without being wrapped.
 */
package cz.o2.o2tv.core.rest.oauth.requests;

import androidx.annotation.CallSuper;

import cz.o2.o2tv.config.GsonHolder;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.IncorrectCredentialsException;
import cz.o2.o2tv.core.rest.common.exceptions.LoginErrorResponse;

import retrofit2.Call;
import retrofit2.Response;

public abstract class OAuthApiRequest<T>
        extends RestRequest<T> {

    public abstract Call<T> createCall();

    @Override
    public Call<T> buildRequest() {
        return createCall();
    }

    @Override
    protected boolean requiresCredentials() {
        return false;
    }

    @CallSuper
    @Override
    public void onResponse(Response<T> response) {
        try {
            super.onResponse(response);
            if (200 <= response.code() && response.code() <= 299) {
                // successful status, nothing to report
            } else if (response.code() == 401) {
                LoginErrorResponse body = null;

                // The error body is parsed only when it exists and declares a content type.
                // Otherwise, or when parsing yields null, an empty LoginErrorResponse is used, so
                // the exception always has a body.
                if (response.errorBody() != null
                && response.errorBody().contentType() != null) {
                    body = GsonHolder.INSTANCE.getGson()
                            .fromJson(response.errorBody().string(), LoginErrorResponse.class);
                }
                if (body == null) {
                    body = new LoginErrorResponse();
                }
                throw new IncorrectCredentialsException(response.code(), body);
            } else {
                throw new ApiException("Status code " + response.code());
            }
        } catch (Throwable throwable) {
            // The caught throwable is rethrown as the same object, so callers see
            // IncorrectCredentialsException, ApiException or a read or parse failure itself rather
            // than a wrapper.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at run time, so the original throwable is thrown. The
        // RuntimeException return type only lets the caller write throw in front of the call.
        throw (E) thrown;
    }
}
