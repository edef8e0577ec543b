/*
 * Base class for Nangu API requests: it refuses to execute without a logged-in session, and it
 * maps each HTTP status of 300 or above to a specific exception. It clears the stored session for
 * authorization and device-limit failures. Subclasses supply the call by overriding buildRequest;
 * an override of onResponse must call this version, which throws after RestRequest's own handling.
 * Failures, including an IOException from reading the error body, are rethrown unchecked through
 * sneakyThrow.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.CallSuper;

import cz.o2.o2tv.config.GsonHolder;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.ForbiddenAccessException;
import cz.o2.o2tv.core.rest.common.exceptions.ForbiddenCountryException;
import cz.o2.o2tv.core.rest.common.exceptions.LoginErrorResponse;
import cz.o2.o2tv.core.rest.common.exceptions.NotFoundException;
import cz.o2.o2tv.core.rest.common.exceptions.NotLoggedInException;
import cz.o2.o2tv.core.rest.common.exceptions.PrvDurationOverLimitException;
import cz.o2.o2tv.core.rest.common.exceptions.PurchasePinInvalidException;
import cz.o2.o2tv.core.rest.common.exceptions.ServerApiErrorException;
import cz.o2.o2tv.core.rest.common.exceptions.ServerErrorException;
import cz.o2.o2tv.core.rest.common.exceptions.ServerErrorResponse;

import okhttp3.ResponseBody;
import retrofit2.Response;
public abstract class NanguApiRequest<T> extends RestRequest<T> {

    @Override
    public Response<T> execute() {
        try {
            // The login check runs before super.execute, so no call goes out without a session.
            if (!UserSessionStore.INSTANCE.isLoggedIn()) {
                throw new ApiException("Internal exception. User not logged.");
            }
            return super.execute();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected boolean hasCredentials() {
        return UserSessionStore.INSTANCE.isLoggedIn();
    }

    @Override
    @CallSuper
    public void onResponse(Response<T> response) {
        try {
            super.onResponse(response);
            // Codes below 300 pass through untouched; from 300 on, each code either logs (304) or
            // throws.
            if (response.code() >= 300) {
                int code = response.code();
                ServerErrorResponse serverApiErrorResponse;
                String errorBodyString = null;
                // Only 4xx codes other than 401 have their error body read and parsed; the string
                // is kept because an OkHttp body can be consumed only once, and the unauthorized
                // branch reuses it.
                if (code >= 400 && code <= 499 && response.code() != 401) {
                    errorBodyString = response.errorBody().string();
                    serverApiErrorResponse = GsonHolder.INSTANCE.getGson().fromJson(errorBodyString,
                            ServerErrorResponse.class);
                    Log.d("ApiClient.errorDetect",
                            "ServerApiService.errorDetect() - server response:" + serverApiErrorResponse);
                } else {
                    serverApiErrorResponse = null;
                }
                // This is null when the body was not parsed, which sends such a 403 straight to
                // the generic ApiException.
                String statusMessage = serverApiErrorResponse != null ? serverApiErrorResponse.getStatusMessage() : null;

                // 304 is the only code of 300 or above that returns without throwing.
                if (response.code() == 304) {
                    Log.d("ApiClient.errorDetect", "ServerApi - item was not changed, cached data will be used");
                } else if (response.code() == 404) {
                    Log.d("ApiClient.errorDetect", "ServerApi - entity not found");
                    throw new NotFoundException(response.code(), serverApiErrorResponse);
                } else if (response.code() == 401
                        || response.code() == 403 && ("auth-token.invalid".equals(statusMessage)
                        || "unauthorized-mac".equals(statusMessage))) {
                    Log.d("ApiClient.errorDetect", "ServerApi - unauthorized access");
                    UserSessionStore.INSTANCE.clearSession();
                    ResponseBody errorBody = response.errorBody();
                    // With no error body or no content type, the exception carries the parsed
                    // server error, which is null for a 401; otherwise the body is parsed as a
                    // LoginErrorResponse.
                    if ((errorBody != null ? errorBody.contentType() : null) == null) {
                        throw new NotLoggedInException(response.code(), serverApiErrorResponse);
                    } else {
                        LoginErrorResponse loginErrorResponse = GsonHolder.INSTANCE.getGson().fromJson(
                                errorBodyString != null ? errorBodyString : errorBody.string(), LoginErrorResponse.class);
                        throw new NotLoggedInException(response.code(), loginErrorResponse);
                    }
                } else if (response.code() == 403) {
                    // Example: a 403 with country-not-permitted throws ForbiddenCountryException
                    // and keeps the session; the four device-limit messages clear it and throw
                    // ForbiddenAccessException; any other message falls through.
                    if (!TextUtils.isEmpty(statusMessage)) {
                        switch (statusMessage) {
                            case "country-not-permitted":
                                throw new ForbiddenCountryException(response.code(), serverApiErrorResponse);
                            case "devices-add-limit-exceeded":
                            case "devices-limit-exceeded":
                            case "device-replacement-not-allowed":
                            case "device-replace-limit-reached":
                                UserSessionStore.INSTANCE.clearSession();
                                throw new ForbiddenAccessException(response.code(), serverApiErrorResponse);
                            default:
                                break;
                        }
                    }
                    UserSessionStore.INSTANCE.clearSession();
                    throw new ApiException(serverApiErrorResponse != null ? serverApiErrorResponse.getErrorMessage() : null);
                } else if (response.code() == 474) {
                    throw new PurchasePinInvalidException(response.code(), serverApiErrorResponse);
                } else if (response.code() == 463) {
                    throw new PrvDurationOverLimitException(response.code(), serverApiErrorResponse);
                } else if (serverApiErrorResponse != null) {
                    throw new ServerApiErrorException(response.code(), serverApiErrorResponse);
                } else {
                    throw new ServerErrorException(response.code(), null);
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to the type variable is erased, so the original throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(...) to end a
        // branch.
        throw (E) thrown;
    }
}
