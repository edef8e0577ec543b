package cz.pelvalin.mobile.langusta;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data structure to transport localized strings between the provider and client.
 *
 * Translated strings are held in a structure with these levels:
 * platform -> language -> key -> value
 *
 * The language "_" is reserved for universal translations of a platform.
 *
 * The bundle can also carry an optional version.
 */
public final class LocalizationBundle {

    /**
     * This is reserved token for universal localization
     * which is independent on language but still platform specific.
     */
    public static final String UNIVERSAL_PLATFORM = "_";

    /** The version bound to the bundle */
    private String version;

    /** The map of localized values in the format platform_code -> language_code -> key -> value */
    private Map<String, Map<String, Map<String, String>>> localizations;

    /**
     * The constructor for the bundle parameters.
     *
     * @param pVersion The version of the bundle
     * @param pLocalizations The map of localized values
     */
    public LocalizationBundle(@Nullable String pVersion, @Nullable Map<String, Map<String, Map<String, String>>> pLocalizations) {
        // Both values are kept by reference, not copied.
        this.version = pVersion;
        this.localizations = pLocalizations;
    }

    /**
     * Merges universal and language specific translations of the platform.
     *
     * @param language The language code
     * @param platform The platform code
     * @return The translations for specific platform and the language or the null if there is no translation
     */
    @Nullable
    private Map<String, String> convertToTranslationMap(@NonNull String language, @NonNull String platform) {
        // The platform comes from the key set of localizations.
        final Map<String, Map<String, String>> l10nPlatform = localizations.get(platform);
        if (l10nPlatform == null) return null;
        final Map<String, String> universalMap = l10nPlatform.get(UNIVERSAL_PLATFORM);
        final Map<String, String> languageMap = l10nPlatform.get(language);
        // The sum is only a capacity hint. Overlapping keys count twice: 3 universal and 2
        // language entries with 1 shared key size the map for 5 but hold 4.
        final int size = (universalMap != null ? universalMap.size() : 0) +
        (languageMap != null ? languageMap.size() : 0);
        if (size > 0) {
            final Map<String, String> map = new HashMap<>(size);
            if (universalMap != null) {
                // Universal entries go in first, so a language-specific value wins for the same
                // key.
                map.putAll(universalMap);
            }
            if (languageMap != null) {
                map.putAll(languageMap);
            }
            return map;
        } else {
            return null;
        }
    }

    /**
     * Converts map of the maps of translation maps to map of
     * translation maps by platform specific language.
     *
     * @param language The language code
     * @return The multi platform / single language model for all available platforms or the null if there is not any data
     */
    @Nullable
    Map<String, Map<String, String>> convertToLanguageMaps(@NonNull String language) {
        if (localizations != null && !localizations.isEmpty()) {
            // Platforms without data for the language are skipped. The method returns null when no
            // platform remains, or when localizations is null or empty.
            final Map<String, Map<String, String>> result = new HashMap<>(this.localizations.size());
            for (String platform : this.localizations.keySet()) {
                final Map<String, String> languageMap = convertToTranslationMap(language, platform);
                if (languageMap != null && !languageMap.isEmpty()) {
                    result.put(platform, languageMap);
                }
            }
            if (!result.isEmpty()) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the map of localized values in the format platform_code -> language_code -> key -> value.
     *
     * @return The map of localizations or null
     */
    @Nullable
    public Map<String, Map<String, Map<String, String>>> getLocalizations() {
        return localizations;
    }

    /**
     * Returns the version of the bundle.
     *
     * @return The version
     */
    @Nullable
    public String getVersion() {
        return version;
    }

    /**
     * Retains the translations only for the defined parameters.
     *
     * @param platform The platform to retain
     * @param language The language to retain
     */
    void retain(@Nullable String platform, @Nullable String language) {
        if (platform != null) {
            // Mutates localizations in place. Because the constructor stores the map by reference,
            // the caller's map is changed too.
            localizations.keySet().retainAll(Collections.singleton(platform));
        }
        if (language != null) {
            // The universal "_" entries are always kept alongside the requested language.
            final List<String> languages = Arrays.asList(UNIVERSAL_PLATFORM, language);
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : localizations.entrySet()) {
                entry.getValue().keySet().retainAll(languages);
            }
        }

    }

    /**
     * The builder for the data object.
     */
    public static final class Builder {

        private Map<String, Map<String, Map<String, String>>> mLocalizations;

        private String mVersion;

        /**
         * Creates the platform level on demand and returns the live map that later calls write
         * into.
         */
        private Map<String, Map<String, String>> getOrCreate(@NonNull String platform) {
            Map<String, Map<String, String>> map;
            if (mLocalizations == null) {
                mLocalizations = new HashMap<>();
                map = new HashMap<>();
                mLocalizations.put(platform, map);
                return map;
            } else {
                map = mLocalizations.get(platform);
                if (map == null) {
                    map = new HashMap<>();
                    mLocalizations.put(platform, map);
                }
                return map;
            }
        }

        private Map<String, String> getOrCreate(@NonNull String platform, @NonNull String language) {
            final Map<String, Map<String, String>> platformMap = getOrCreate(platform);
            Map<String, String> map = platformMap.get(language);
            if (map == null) {
                map = new HashMap<>();
                platformMap.put(language, map);
            }
            return map;
        }

        /**
         * Stores translations for the platform
         *
         * @param platform The platform code
         * @param translationsMap The translations map language code -> key -> value
         * @return The builder instance
         */
        public Builder addLocalization(@NonNull String platform, @NonNull Map<String, Map<String, String>> translationsMap) {
            for (String language : translationsMap.keySet()) {
                // Merges into any existing language map. For the same key, the later call wins.
                getOrCreate(platform, language).putAll(translationsMap.get(language));
            }
            return this;
        }

        /**
         * Stores translations for the platforms
         *
         * @param translationsMap The translations map platform code -> language code -> key -> value
         * @return The builder instance
         */
        public Builder addLocalizations(@NonNull Map<String, Map<String, Map<String, String>>> translationsMap) {
            if (this.mLocalizations == null) {
                // The first call adopts the caller's map itself, so later builder calls write into
                // that map. Later calls merge platform by platform.
                mLocalizations = translationsMap;
            } else {
                for (String platform : translationsMap.keySet()) {
                    addLocalization(platform, translationsMap.get(platform));
                }
            }
            return this;
        }

        /**
         * Stores the translations for the platform, language
         *
         * @param platform The platform code
         * @param language The language code
         * @param map The translations map key -> value
         * @return The builder instance
         */
        public Builder addTranslations(@NonNull String platform, @NonNull String language, @NonNull Map<String, String> map) {
            this.getOrCreate(platform, language).putAll(map);
            return this;
        }

        /**
         * Stores universal translations for the defined platform.
         *
         * @param platform The platform code
         * @param translations The map with translations
         * @return The builder instance
         */
        public Builder addUniversalTranslations(@NonNull String platform, @NonNull Map<String, String> translations) {
            this.getOrCreate(platform, UNIVERSAL_PLATFORM).putAll(translations);
            return this;
        }

        /**
         * Builds the bundle.
         * @return Built data
         */
        public LocalizationBundle build() {
            // The maps are not copied, so builder calls made after build() still change this
            // bundle. With nothing added, localizations is null and convertToLanguageMaps returns
            // null.
            return new LocalizationBundle(mVersion, mLocalizations);
        }

        /**
         * Stores translations for the platform
         *
         * @param platform The platform code
         * @param translationsMap The translations map language code -> key -> value
         * @return The builder instance
         */
        public Builder setLocalization(@NonNull String platform, @Nullable Map<String, Map<String, String>> translationsMap) {
            if (this.mLocalizations == null) this.mLocalizations = new HashMap<>();
            // Replaces the whole platform entry, unlike addLocalization, which merges.
            this.mLocalizations.put(platform, translationsMap);
            return this;
        }

        /**
         * Stores translations for the platforms
         *
         * @param localizations The translations map platform code -> language code -> key -> value
         * @return The builder instance
         */
        public Builder setLocalizations(@Nullable Map<String, Map<String, Map<String, String>>> localizations) {
            this.mLocalizations = localizations;
            return this;
        }

        /**
         * Stores the translation for the platform, language
         *
         * @param platform The platform code
         * @param language The language code
         * @param key The key of translation
         * @param value The translation
         * @return The builder instance
         */
        public Builder setTranslation(@NonNull String platform, @NonNull String language, @NonNull String key, @Nullable String value) {
            getOrCreate(platform, language).put(key, value);
            return this;
        }

        /**
         * Stores the translations for the platform, language
         *
         * @param platform The platform code
         * @param language The language code
         * @param map The translations map key -> value
         * @return The builder instance
         */
        public Builder setTranslations(@NonNull String platform, @NonNull String language, @Nullable Map<String, String> map) {
            // Replaces the language map. A null map is treated as absent when the bundle is
            // converted.
            this.getOrCreate(platform).put(language, map);
            return this;
        }

        /**
         * Stores universal translation for the defined platform.
         *
         * @param platform The platform code
         * @param key The key of translation
         * @param value The universal translation
         * @return The builder instance
         */
        public Builder setUniversalTranslation(@NonNull String platform, @NonNull String key, @Nullable String value) {
            getOrCreate(platform, UNIVERSAL_PLATFORM).put(key, value);
            return this;
        }

        /**
         * Stores universal translations for the defined platform.
         *
         * @param platform The platform code
         * @param translations The map with translations
         * @return The builder instance
         */
        public Builder setUniversalTranslations(@NonNull String platform, @Nullable Map<String, String> translations) {
            // Replaces the universal map, unlike addUniversalTranslations, which merges.
            getOrCreate(platform).put(UNIVERSAL_PLATFORM, translations);
            return this;
        }

        /**
         * Sets the version to data.
         *
         * @param version The version
         * @return The builder instance
         */
        public Builder setVersion(@Nullable String version) {
            this.mVersion = version;
            return this;
        }

    }

}
