/*
 * Assembles a Retrofit service of type API. Fluent setters collect interceptors and an optional
 * cache, then create builds a new OkHttpClient and a Gson converter and binds them to the base
 * URL. Setters must run before create, because create reads the current lists and fields at that
 * moment.
 */
package cz.o2.o2tv.core.rest.builder;

import cz.o2.o2tv.config.GsonHolder;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
public final class ApiServiceBuilder<API> {

	private final String baseUrl;
	/**
	 * Application interceptors, added to the client in the order they were registered.
	 */
	private List<Interceptor> interceptors = new ArrayList<>();
	/**
	 * Network interceptors, holding only those added with skipNoDebug false.
	 */
	private List<Interceptor> networkInterceptors = new ArrayList<>();
	private CookieJar cookieJar;
	private Cache cache;

	/*
	 * public constructor
	 */
	public ApiServiceBuilder(String baseUrl) {
		this.baseUrl = baseUrl;
		HttpLoggingInterceptor.Level defaultLogLevel = HttpLoggingInterceptor.Level.BODY;
	}

	public final ApiServiceBuilder<API> addInterceptor(Interceptor interceptor) {
		interceptors.add(interceptor);
		return this;
	}

	/**
	 * When bit 2 of mask is set, skipNoDebug is forced to false, so the interceptor is added. For
	 * example, mask 2 with skipNoDebug true still adds it, while mask 0 passes the flag through
	 * unchanged.
	 */
	public static ApiServiceBuilder addNetworkInterceptor$default(ApiServiceBuilder apiServiceBuilder, Interceptor interceptor,
			boolean skipNoDebug, int mask, Object marker) {
		if ((mask & 2) != 0) {
			skipNoDebug = false;
		}
		return apiServiceBuilder.addNetworkInterceptor(interceptor, skipNoDebug);
	}

	/**
	 * With skipNoDebug true the interceptor is dropped and the builder is returned as is.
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

	public final ApiServiceBuilder<API> setLogLevel(HttpLoggingInterceptor.Level level) {
		return this;
	}

	public final API create(Class<API> clazz) {
		Retrofit.Builder builder = new Retrofit.Builder();
		// Retrofit rejects a base URL whose path does not end in a slash, so one is appended when
		// it is missing: a base ending in "/v1" becomes "/v1/".
		if (!baseUrl.endsWith("/")) {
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
		// Connect, read and write each time out after 30 seconds.
		builder.connectTimeout(30, TimeUnit.SECONDS);
		builder.readTimeout(30, TimeUnit.SECONDS);
		builder.writeTimeout(30, TimeUnit.SECONDS);
		// A cookie jar is applied only when one is set; otherwise the client keeps no cookies.
		if (cookieJar != null) {
			CookieJar jar = cookieJar;
			if (jar != null) {
				builder.cookieJar(jar);
			} else {
				Intrinsics.throwNpe();
				throw null;
			}
		}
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
		// The converter's Gson instance comes from GsonHolder with its default settings.
		GsonConverterFactory factory = GsonConverterFactory.create(GsonHolder.createGsonDefault(GsonHolder.INSTANCE, null, 1, null));
		Intrinsics.checkExpressionValueIsNotNull(factory, "GsonConverterFactory.create(AppGson.createGson())");
		return factory;
	}
}
