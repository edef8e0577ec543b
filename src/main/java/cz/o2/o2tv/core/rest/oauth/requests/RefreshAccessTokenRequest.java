/*
 * Requests a new access token with the refresh-token grant. Response handling, including saving or
 * clearing the session, is inherited from BaseAccessTokenRequest.
 */
package cz.o2.o2tv.core.rest.oauth.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import retrofit2.Call;

public final class RefreshAccessTokenRequest
        extends BaseAccessTokenRequest {

    private final Map<String, String> params;

    public RefreshAccessTokenRequest(String refreshToken) {
        // Uses the refresh token grant. A null token is sent as an empty string rather than null.
        this.params = MapsKt.mapOf(
                TuplesKt.to("grant_type", "refresh_token"),
                TuplesKt.to("refresh_token", refreshToken == null ? "" : refreshToken)
        );
    }

    @Override
    public Call<AccessTokenResponse> createCall() {
        // The refresh grant parameters are appended to the shared client parameters in a new map,
        // so neither stored map is modified.
        Map map = MapsKt.plus(getAuthParams(), params);
        return ApiClient.INSTANCE.getOAuthApi()
                .fetchAccessToken(map);
    }
}
