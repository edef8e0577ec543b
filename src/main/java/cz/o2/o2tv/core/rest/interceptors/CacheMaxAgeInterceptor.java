/*
 * Works only on the response after the rest of the chain has run: it checks the query of the
 * request that produced the response and replaces the caching headers; a missing chain, request or
 * response ends in IOException.
 */
package cz.o2.o2tv.core.rest.interceptors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import java.io.IOException;

/**
 * Makes responses of clientCache=true requests cacheable for maxAgeSeconds.
 */
public final class CacheMaxAgeInterceptor implements Interceptor {
    private final int maxAgeSeconds;

    public CacheMaxAgeInterceptor(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public CacheMaxAgeInterceptor(int maxAgeSeconds, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask selects the default of 20 seconds in place of the passed value.
        this((mask & 1) != 0 ? 20 : maxAgeSeconds);
    }

    @Override // h.u
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        Request request = chain == null ? null : chain.request();
        if (request == null) {
            throw new IOException();
        }
        if (chain != null) {
            response = chain.proceed(request);
        }
        if (response != null) {
            // Reads the request recorded on the response, which can differ from the one passed on,
            // for example after redirects; only the exact value "true" matches.
            if (Intrinsics.areEqual(response.request().url().queryParameter("clientCache"), "true")) {
                Response.Builder builder = response.newBuilder();
                builder.removeHeader("Pragma");
                builder.removeHeader("X-Cache-Miss");
                builder.header("Cache-Control", "public, max-age=" + this.maxAgeSeconds);
                Response cachedResponse = builder.build();
                Intrinsics.checkExpressionValueIsNotNull(cachedResponse, "originalResponse.newBuil\u2026=$maxAgeS\")\n\t\t\t\t\t.build()");
                return cachedResponse;
            }
            return response;
        }
        throw new IOException();
    }
}
