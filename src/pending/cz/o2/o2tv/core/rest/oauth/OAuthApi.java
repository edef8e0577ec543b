package cz.o2.o2tv.core.rest.oauth;

import cz.o2.o2tv.core.rest.oauth.responses.AccessTokenResponse;

import java.util.Map;

import k.b;
import k.p.d_2;
import k.p.e_2;
import k.p.o;

/**
 * The target path is oauth/token. All parameters come from the caller's fields map.
 */
public interface OAuthApi {
	@e_2
	@o("oauth/token")
	b<AccessTokenResponse> fetchAccessToken(@d_2 Map<String, String> fields);
}
