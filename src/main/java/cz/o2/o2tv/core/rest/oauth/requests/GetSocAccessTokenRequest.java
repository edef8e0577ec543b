/*
 * Exchanges a remote access token for an access token of this service, using the
 * remote_access_token grant with a fixed authority and isp_id; a null token is sent as an empty
 * string.
 */
package cz.o2.o2tv.core.rest.oauth.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import retrofit2.Call;

public final class GetSocAccessTokenRequest extends BaseAccessTokenRequest {

    private final Map<String, String> params;

    public GetSocAccessTokenRequest(String remoteAccessToken) {
        this.params = MapsKt.mapOf(
                TuplesKt.to("grant_type", "remote_access_token"),
                TuplesKt.to("remote_access_token", remoteAccessToken == null ? "" : remoteAccessToken),
                TuplesKt.to("authority", "tef-sso"),
                TuplesKt.to("isp_id", "1")
        );
    }

    @Override
    public Call<AccessTokenResponse> createCall() {
        // The client parameters from getAuthParams come first in the new map, and these grant
        // parameters are appended after them.
        Map map = MapsKt.plus(getAuthParams(), params);
        return ApiClient.INSTANCE.getOAuthApi()
                .fetchAccessToken(map);
    }
}
