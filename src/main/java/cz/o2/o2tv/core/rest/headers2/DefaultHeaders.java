/*
 * Keeps the header map returned to the HeaderInterceptor base class: fixed app-version and
 * device-name headers, plus an optional Basic Authorization header, all set once in the
 * constructor. getHeaders adds the current access token on each call.
 */
package cz.o2.o2tv.core.rest.headers2;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.base.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class DefaultHeaders extends HeaderInterceptor {

    private final HashMap<String, String> headers;

    public DefaultHeaders(String basicAuthorization) {
        super();
        HashMap<String, String> hashMap = new HashMap();
        this.headers = hashMap;
        hashMap.put("x-o2tv-app-version", "Android#6.15.0");
        this.headers.put("x-o2tv-device-name", DeviceInfo.INSTANCE.getModel());
        // A blank credential adds no Authorization header at all.
        if (!StringsKt.isBlank(basicAuthorization)) {
            this.headers.put("Authorization", "Basic " + basicAuthorization);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = this.headers;
        UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
        String token = userSessionStore.getAccessToken();
        if (token == null) {
            token = "";
        }

        // The same map is changed and returned on each call, so the token header always holds the
        // latest session token; a missing token is sent as an empty value rather than dropped.
        map.put("x-o2tv-access-token", token);
        return this.headers;
    }
}
