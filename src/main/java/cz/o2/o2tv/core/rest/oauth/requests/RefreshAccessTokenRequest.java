package cz.o2.o2tv.core.rest.oauth.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import kotlin.collections.MapsKt;
import retrofit2.Call;

/**
 * Uses the same endpoint and shared auth params as the other token requests. Only params differ.
 */
public final class RefreshAccessTokenRequest
        extends BaseAccessTokenRequest {

    private Map<String, String> params;

    @Override
    public Call<AccessTokenResponse> createCall() {
        Map map = MapsKt.plus(getAuthParams(), params);
        return ApiClient.INSTANCE.getOAuthApi()
                .fetchAccessToken(map);
    }
}
