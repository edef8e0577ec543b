/*
 * Requests an access token with the password grant from a username and a password; a null username
 * or password is sent as an empty string.
 */
package cz.o2.o2tv.core.rest.oauth.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import retrofit2.Call;

public final class GetAccessTokenRequest
        extends BaseAccessTokenRequest {

    private final String username;

    private final String password;

    private final Map<String, String> params;

    public GetAccessTokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
        this.params = MapsKt.mapOf(
                TuplesKt.to("grant_type", "password"),
                TuplesKt.to("username", username == null ? "" : username),
                TuplesKt.to("password", password == null ? "" : password)
        );
    }

    @Override
    public Call<AccessTokenResponse> createCall() {
        // MapsKt.plus builds a new map with the client parameters first and the grant parameters
        // after them; the two key sets don't overlap, so no entry replaces another.
        Map map = MapsKt.plus(getAuthParams(), params);
        return ApiClient.INSTANCE.getOAuthApi()
                .fetchAccessToken(map);
    }
}
