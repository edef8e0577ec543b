/*
 * Supplies one fixed set of HTTP headers, the app version tag and the device model, to the header
 * interceptor through a single shared instance.
 */
package cz.o2.o2tv.core.rest.mediator.headers;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.rest.base.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

public final class AppHeaders extends HeaderInterceptor {

	public static final AppHeaders instance = new AppHeaders();

	/**
	 * Filled once when the class loads, and getHeaders hands out this same map every time.
	 */
	private static final HashMap<String, String> headers = new HashMap<>();
	static {
		headers.put("X-Nangu-App-Version", "Android" + "#");
		headers.put("X-Nangu-Device-Name", DeviceInfo.INSTANCE.getModel());

		if ("".length() > 0) {
			headers.put("Authorization", "Basic ");
		}
	}

	private AppHeaders() {
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}
}
