/*
 * Shared base for the OAuth token requests: it builds the client part of the form and, after each
 * response, updates the stored user session. The constructor reads the client id, client secret
 * and platform id from ApiClient's configuration once and adds a fixed language. Subclasses merge
 * this map with their grant parameters through getAuthParams. onResponse clears the session on
 * failure and, when the call succeeded, saves the returned access and refresh tokens.
 */
package cz.o2.o2tv.core.rest.oauth.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import retrofit2.Response;

public abstract class BaseAccessTokenRequest
        extends OAuthApiRequest<AccessTokenResponse> {

    private final Map<String, String> authParams;

    public BaseAccessTokenRequest() {
        authParams = MapsKt.mapOf(
                TuplesKt.to("client_id", ApiClient.INSTANCE.getConfiguration().getOauthClientId()),
                TuplesKt.to("client_secret", ApiClient.INSTANCE.getConfiguration().getOauthClientSecret()),
                TuplesKt.to("platform_id", ApiClient.INSTANCE.getConfiguration().getOauthPlatformId()),
                TuplesKt.to("language", "cs")
        );
    }

    @Override
    public void onResponse(Response<AccessTokenResponse> response) {
        // super.onResponse may throw for any b() outside 200–299, so the session is cleared
        // before it is called.
        if (!response.isSuccessful()) {
            UserSessionStore.INSTANCE.clearSession();
        }
        super.onResponse(response);
        if (response.isSuccessful()) {
            AccessTokenResponse body = response.body();
            // Both tokens come from the same response body and are saved together in one call.
            UserSessionStore.INSTANCE.saveLogin(body.getAccessToken(), body.getRefreshToken());
        } else {
            UserSessionStore.INSTANCE.clearSession();
        }
    }

    protected final Map<String, String> getAuthParams() {
        return authParams;
    }
}
