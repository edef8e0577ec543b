package cz.o2.o2tv.core.rest.interceptors;

import g.y.d.g_2;
import g.y.d.l;

import h.a0;
import h.c0;
import h.u;

import java.io.IOException;

/**
 * Makes responses of clientCache=true requests cacheable for maxAgeSeconds.
 */
public final class CacheMaxAgeInterceptor implements u {
    private final int maxAgeSeconds;

    public CacheMaxAgeInterceptor(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    /**
     * Bit 1 of mask replaces the passed value with 20. For example, mask=1 gives 20 seconds and
     * mask=0 keeps maxAgeSeconds.
     */
    public CacheMaxAgeInterceptor(int maxAgeSeconds, int mask, g_2 marker) {
        this((mask & 1) != 0 ? 20 : maxAgeSeconds);
    }

    @Override // h.u
    public c0 a(u.a chain) throws IOException {
        c0 response = null;
        a0 request = chain == null ? null : chain.e();
        // A null chain or request fails before anything is sent.
        if (request == null) {
            throw new IOException();
        }
        if (chain != null) {
            response = chain.c(request);
        }
        if (response != null) {
            // The check is made on the response. Responses not tied to clientCache=true come back
            // untouched.
            if (l.a(response.h0().i().B("clientCache"), "true")) {
                c0.a builder = response.Z();
                builder.p("Pragma");
                builder.p("X-Cache-Miss");
                // With maxAgeSeconds of 20, the header value is "public, max-age=20".
                builder.i("Cache-Control", "public, max-age=" + this.maxAgeSeconds);
                c0 cachedResponse = builder.c();
                l.b(cachedResponse, "originalResponse.newBuil\u2026=$maxAgeS\")\n\t\t\t\t\t.build()");
                return cachedResponse;
            }
            return response;
        }
        // A missing response becomes an IOException rather than a null return.
        throw new IOException();
    }
}
