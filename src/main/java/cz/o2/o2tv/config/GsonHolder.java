/*
 * Builds Gson instances, optionally with a custom date format, and keeps one default instance
 * created without any format.
 */
package cz.o2.o2tv.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHolder {

    public static final GsonHolder INSTANCE = new GsonHolder();
	public static final Gson gson = createGsonDefault(INSTANCE, null, 1, null);

	private GsonHolder() {
	}

	public static Gson createGsonDefault(GsonHolder holder, String customDateFormat, int defaultsMask, Object unused) {
		// Bit 1 of defaultsMask means the format was omitted, so it becomes null. The shared gson
		// passes mask 1 and so gets plain GsonBuilder defaults.
		if ((defaultsMask & 1) != 0) {
			customDateFormat = (String) null;
		}

		return holder.createGson(customDateFormat);
	}

	public final Gson createGson(String customDateFormat) {
		GsonBuilder builder = new GsonBuilder();
        if (customDateFormat != null) {
            builder.setDateFormat(customDateFormat);
        }
		Gson gson = builder.create();
        return gson;
	}

	public final Gson getGson() {
		return gson;
	}
}
