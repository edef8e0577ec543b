/*
 * Singleton HeaderInterceptor whose device name, device id and app version headers are built once
 * at class load, while the access token header is rewritten into the same shared map on every
 * getHeaders call.
 */
package cz.o2.o2tv.core.rest.interceptors;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.base.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;

public final class DeviceHeaders extends HeaderInterceptor {

	private static final HashMap<String, String> headers = new HashMap<>();

	public static final DeviceHeaders INSTANCE = new DeviceHeaders();

	static {
		// The value joins the device type and the model with '#', so type T and model M give
		// "T#M".
		DeviceHeaders.headers.put("X-NanguTv-Device-Name", DeviceInfo.INSTANCE.getDeviceType() + "#" + DeviceInfo.INSTANCE.getModel());
		DeviceHeaders.headers.put("X-NanguTv-Device-Id", DeviceInfo.INSTANCE.getDeviceId());
		DeviceHeaders.headers.put("X-NanguTv-App-Version", "Android#6.15.0");
	}

	private DeviceHeaders() {
	}

	@Override
	public Map<String, String> getHeaders() {
		HashMap<String, String> headersHashMap = DeviceHeaders.headers;
		String accessToken = UserSessionStore.INSTANCE.getAccessToken();
		// Without a token the header is still present, with an empty value.
		if (accessToken == null) {
			accessToken = "";
		}
		headersHashMap.put("X-NanguTv-Access-Token", accessToken);
		return headersHashMap;
	}
}
