package cz.o2.o2tv.core.rest.interceptors;

import g.y.d.l;

import h.a0;
import h.c0;
import h.d_2;
import h.t;
import h.u;

import java.io.IOException;

/**
 * Requests marked with clientCache=true and the header X-Purge-Cache: true skip the cache
 * and go to the network; the marker header is removed before sending.
 */
public final class ForceNetworkInterceptor implements u {
    /**
     * The request is rebuilt only when the clientCache value and the X-Purge-Cache header both
     * equal "true". All other requests go through unchanged.
     */
    @Override // h.u
    public c0 a(u.a chain) throws IOException {
        a0 request = chain == null ? null : chain.e();
        if (request != null) {
            t url = request.i();
            if (l.a(url == null ? null : url.B("clientCache"), "true") && l.a(request.c("X-Purge-Cache"), "true")) {
                a0.a builder = request.h();
                builder.c(d_2.n);
                builder.h("X-Purge-Cache");
                request = builder.b();
            }
        }
        // Any null along the way (chain, request or response) ends in an IOException, so this
        // method never returns null.
        if (chain != null) {
            if (request == null) {
                throw new IOException();
            }
            c0 response = chain.c(request);
            if (response != null) {
                return response;
            }
        }
        throw new IOException();
    }
}
