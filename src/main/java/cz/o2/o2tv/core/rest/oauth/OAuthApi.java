/*
 * Retrofit interface whose one call posts the given fields form-encoded to oauth/token and decodes
 * an AccessTokenResponse; nothing is sent until the Call runs.
 */
package cz.o2.o2tv.core.rest.oauth;

import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
public interface OAuthApi {
	@FormUrlEncoded
	@POST("oauth/token")
	Call<AccessTokenResponse> fetchAccessToken(@FieldMap Map<String, String> fields);
}
