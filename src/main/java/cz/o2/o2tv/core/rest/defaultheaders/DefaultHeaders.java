/*
 * Singleton HeaderInterceptor whose header map starts empty; getHeaders returns the shared mutable
 * map itself, so anything put into it applies to every use of INSTANCE.
 */
package cz.o2.o2tv.core.rest.defaultheaders;

import cz.o2.o2tv.core.rest.base.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

public final class DefaultHeaders extends HeaderInterceptor {
    public static final DefaultHeaders INSTANCE = new DefaultHeaders();
    private static final HashMap<String, String> headers = new HashMap<>();

    private DefaultHeaders() {
    }

    @Override // cz.o2.o2tv.core.rest.base.HeaderInterceptor
    public Map<String, String> getHeaders() {
        return headers;
    }
}
