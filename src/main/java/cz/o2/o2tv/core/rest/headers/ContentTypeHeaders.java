/*
 * Singleton HeaderInterceptor supplying one fixed header that declares a form-urlencoded UTF-8
 * body.
 */
package cz.o2.o2tv.core.rest.headers;

import cz.o2.o2tv.core.rest.base.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

public final class ContentTypeHeaders extends HeaderInterceptor {

	/**
	 * INSTANCE is created before headers is assigned, so the constructor must not touch headers.
	 */
	public static final ContentTypeHeaders INSTANCE = new ContentTypeHeaders();
	private static final HashMap<String, String> headers = new HashMap<>();

	static {
		headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	}

	private ContentTypeHeaders() {
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}
}
