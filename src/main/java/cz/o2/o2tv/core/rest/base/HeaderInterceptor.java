/*
 * Adds a subclass-supplied set of headers to every request passing through an OkHttp chain.
 * intercept copies the outgoing request, sets each header from getHeaders and hands the new
 * request on.
 */
package cz.o2.o2tv.core.rest.base;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import java.io.IOException;
import java.util.Map;

public abstract class HeaderInterceptor implements Interceptor {

	/**
	 * Called once per request, so the values may differ between requests; a null value makes the
	 * request fail with a NullPointerException.
	 */
	public abstract Map<String, String> getHeaders();

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		if (chain == null) {
			throw new IllegalStateException("Cannot proceed, chain is null");
		}
		Response response = chain.proceed(buildRequest(chain, null));
		Intrinsics.checkExpressionValueIsNotNull(response, "chain.proceed(addHeaders(chain, null))");
		return response;
	}

	private Request buildRequest(Interceptor.Chain chain, HttpUrl.Builder urlBuilder) {
		Request.Builder requestBuilder = chain.request().newBuilder();
		Map<String, String> headers = getHeaders();
		for (String header : headers.keySet()) {
			String value = headers.get(header);
			if (value != null) {
				// header replaces any value already set under that name instead of adding a second
				// one.
				requestBuilder.header(header, value);
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
		// intercept always passes null here, so the original URL is kept.
		if (urlBuilder != null) {
			requestBuilder.url(urlBuilder.build());
		}
		Request build = requestBuilder.build();
		Intrinsics.checkExpressionValueIsNotNull(build, "requestBuilder.build()");
		return build;
	}
}
