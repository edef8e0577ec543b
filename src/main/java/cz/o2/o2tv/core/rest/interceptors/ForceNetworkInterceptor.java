/*
 * Rewrites the request before it proceeds, where CacheMaxAgeInterceptor rewrites the response; a
 * request that does not match both markers is forwarded unchanged, and a missing chain, request or
 * response raises IOException.
 */
package cz.o2.o2tv.core.rest.interceptors;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import java.io.IOException;

/**
 * Requests marked with clientCache=true and the header X-Purge-Cache: true skip the cache
 * and go to the network; the marker header is removed before sending.
 */
public final class ForceNetworkInterceptor implements Interceptor {
    @Override // h.u
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain == null ? null : chain.request();
        if (request != null) {
            HttpUrl url = request.url();
            // Both conditions are required: clientCache=true alone, or the header alone, leaves
            // the request untouched.
            if (Intrinsics.areEqual(url == null ? null : url.queryParameter("clientCache"), "true") && Intrinsics.areEqual(request.header("X-Purge-Cache"), "true")) {
                Request.Builder builder = request.newBuilder();
                // FORCE_NETWORK sets a no-cache directive, so the cache cannot answer the request
                // without going to the network.
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                builder.removeHeader("X-Purge-Cache");
                request = builder.build();
            }
        }
        if (chain != null) {
            if (request == null) {
                throw new IOException();
            }
            Response response = chain.proceed(request);
            if (response != null) {
                return response;
            }
        }
        throw new IOException();
    }
}
