/*
 * Supplies localization bundles by fetching JSON from the translations URI held in app preferences
 * and mapping it with Gson. Any failure, including a non-2xx status or an empty body, is printed
 * and turned into a null result.
 */
package cz.o2.o2tv.core.providers;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.pelvalin.mobile.langusta.LocalizationBundle;
import cz.pelvalin.mobile.langusta.LocalizationBundleProvider;
import cz.o2.o2tv.config.AppPreferences;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import retrofit2.Response;
@Keep
public final class LangustaRemoteDataProvider implements LocalizationBundleProvider {

	@Override
	public LocalizationBundle getLocalizationBundle(String bundleName, String languageCode, String bundleVersion) {
		final String url = AppPreferences.UrlConfig.INSTANCE.getTranslationsUri();
		try {
			// The three arguments are only checked for null, and the request uses the configured
			// URL alone. If any argument is null or no URL is set, control falls through to return
			// null.
			if (bundleName != null && languageCode != null && bundleVersion != null && url != null) {
				// execute blocks until the response arrives, so this method must run off any
				// thread that forbids network calls.
				final Response<JsonElement> response = ApiClient.INSTANCE.getUnityConfigApi().getJson(url).execute();
				if (!response.isSuccessful()) {
					throw new ApiException("Downloading new LocalizationBundle finished with non 2xx status.");
				}
				final JsonElement body = response.body();
				if (body == null) {
					throw new ApiException("Request to update LocalizationBundle finished successfully but without body.");
				}
				return new Gson().fromJson(body, LocalizationBundle.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
