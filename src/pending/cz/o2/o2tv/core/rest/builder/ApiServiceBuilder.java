package cz.o2.o2tv.core.rest.builder;

import cz.o2.o2tv.config.GsonHolder;

import g.c0.StringsKt;
import g.y.d.Intrinsics;

import h.Cache;
import h.Interceptor;
import h.OkHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k.Converter;
import k.Retrofit;
import k.o.a.GsonConverterFactory;

/**
 * Collects client settings; create then builds a fresh client and Retrofit service on every call.
 */
public final class ApiServiceBuilder<API> {

	private final String baseUrl;
	private List<Interceptor> interceptors = new ArrayList<>();
	private List<Interceptor> networkInterceptors = new ArrayList<>();
	private h.b cookieJar;
	private Cache cache;

	/*
	 * public constructor
	 */
	public ApiServiceBuilder(String baseUrl) {
		this.baseUrl = baseUrl;
		h.h0.a defaultLogLevel = h.h0.a.BODY;
	}

	public final ApiServiceBuilder<API> addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
		return this;
	}

	/**
	 * Default-argument bridge: bit 2 in mask means skipNoDebug was omitted, so it becomes false
	 * and the interceptor is added.
	 */
	public static ApiServiceBuilder addNetworkInterceptor$default(ApiServiceBuilder apiServiceBuilder, Interceptor interceptor,
			boolean skipNoDebug, int mask, Object marker) {
		if ((mask & 2) != 0) {
			skipNoDebug = false;
		}
		return apiServiceBuilder.addNetworkInterceptor(interceptor, skipNoDebug);
	}

	/**
	 * When skipNoDebug is true the interceptor is dropped, not kept for later.
	 */
	public final ApiServiceBuilder<API> addNetworkInterceptor(Interceptor interceptor, boolean skipNoDebug) {
		if (!skipNoDebug) {
			networkInterceptors.add(interceptor);
		}
		return this;
	}

	public final ApiServiceBuilder<API> setCache(Cache cache) {
		this.cache = cache;
		return this;
	}

	public final ApiServiceBuilder<API> setLogLevel(h.h0.a level) {
		return this;
	}

	public final API create(Class<API> clazz) {
		Retrofit.Builder builder = new Retrofit.Builder();
		// Retrofit needs a base URL ending in a slash, so "api/v1" becomes "api/v1/" while
		// "api/v1/" stays as is.
		if (!StringsKt.endsWith$default(baseUrl, "/", false, 2, null)) {
			builder.baseUrl(baseUrl + "/");
		} else {
			builder.baseUrl(baseUrl);
		}
		builder.client(buildClient());
		builder.addConverterFactory(createConverterFactory());
		return builder.build().create(clazz);
	}

	private final OkHttpClient buildClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// These three 30-second settings apply to every client this builder creates.
		builder.h(30, TimeUnit.SECONDS);
		builder.j(30, TimeUnit.SECONDS);
		builder.f(30, TimeUnit.SECONDS);
		if (cookieJar != null) {
			h.b jar = cookieJar;
			if (jar != null) {
				builder.c(jar);
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
		// Interceptors keep the order they were added in; application ones are registered before
		// network ones.
		for (Interceptor interceptor : interceptors) {
			builder.addInterceptor(interceptor);
		}
		for (Interceptor networkInterceptor : networkInterceptors) {
			builder.addNetworkInterceptor(networkInterceptor);
		}
		Cache localCache = cache;
		if (localCache != null) {
			builder.cache(localCache);
		}
		OkHttpClient client = builder.build();
		Intrinsics.checkExpressionValueIsNotNull(client, "builder.build()");
		return client;
	}

	private final Converter.Factory createConverterFactory() {
		GsonConverterFactory factory = GsonConverterFactory.create(GsonHolder.getGson$default(GsonHolder.INSTANCE, null, 1, null));
		Intrinsics.checkExpressionValueIsNotNull(factory, "GsonConverterFactory.create(AppGson.createGson())");
		return factory;
	}
}
