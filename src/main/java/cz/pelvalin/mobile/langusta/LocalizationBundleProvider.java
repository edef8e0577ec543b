package cz.pelvalin.mobile.langusta;

import androidx.annotation.Nullable;

/**
 * The API for providing localized strings.
 *
 * The localized data have to be provided in the format defined in the LocalizationBundle.
 */
public interface LocalizationBundleProvider {

    /**
     * Returns localized content for given platform, version and language condition.
     *
     * Return value can be null if there is no localized data for the condition.
     *
     * @param platform The platform or the null
     * @param version The version of the bundle or the null
     * @param language The language or the null
     * @return The localized content for given condition or the null
     */
    @Nullable
    LocalizationBundle getLocalizationBundle(@Nullable String platform, @Nullable String version, @Nullable String language);

}
