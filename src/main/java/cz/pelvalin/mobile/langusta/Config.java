/*
 * Reads the library's settings once from the application's manifest meta-data and keeps them in
 * one process-wide instance. getConfig builds that instance on its first call through initConfig.
 * initConfig checks the required platform and provider entries, creates the provider class by
 * reflection, validates the value policy and fills in defaults for the other entries. The language
 * is the only setting that can change later; it decides which language is requested and which
 * incoming data counts as current. The two static bit tests decode the value policy for
 * LocalizationManager.
 */
package cz.pelvalin.mobile.langusta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.VisibleForTesting;

/**
 * The values configured in the manifest file
 */
final class Config {

    /**
     * Keys for the manifest meta-data entries; platform and provider are required, and the others
     * fall back to defaults in initConfig.
     */
    private static final String KEY_PLATFORM = "cz.pelvalin.mobile.langusta.platform";

    private static final String KEY_PROVIDER = "cz.pelvalin.mobile.langusta.provider";

    private static final String KEY_MULTI_LANGUAGE = "cz.pelvalin.mobile.langusta.multiLanguage";

    private static final String KEY_VALUE_POLICY = "cz.pelvalin.mobile.langusta.valuePolicy";

    private static final String KEY_UPDATE_ONININT = "cz.pelvalin.mobile.langusta.updateOnInit";

    private static final String KEY_UPDATE_PERIOD = "cz.pelvalin.mobile.langusta.updatePeriod";

    private static final String KEY_RAW_JSON = "cz.pelvalin.mobile.langusta.rawJson";

    private static final String KEY_STORAGE_CODE = "cz.pelvalin.mobile.langusta.storageCode";

    private static final String KEY_LANGUAGE = "cz.pelvalin.mobile.langusta.language";

    /**
     * Shared by all callers of getConfig; null until the first call and again after cleanConfig.
     */
    @Nullable
    private static Config sConfig = null;

    private final boolean mMultiLanguage;

    @NonNull
    private final String mPlatform;

    /**
     * Raw resource id of a bundled JSON file, or 0 when the manifest gives none.
     */
    private final int mRawFileBundle;

    /**
     * Any value of 0 or below turns periodic updates off, as isPeriodicUpdate shows.
     */
    private final long mUpdatePeriod;

    private final boolean mUpdateOnInit;

    private final int mValuePolicy;

    /**
     * A null value means no language has been chosen yet, and isCurrentLanguage then accepts any
     * language.
     */
    @Nullable
    private String mLanguage;

    private LocalizationBundleProvider mNetProvider;

    private int mStorageCode;

    @VisibleForTesting
    Config(@NonNull String platform, @NonNull LocalizationBundleProvider netProvider, boolean multiLanguage, @Nullable String language, int valuePolicy, int rawFileBundle, boolean updateOnInit, long updatePeriod, int storageCode) {
        mPlatform = platform;
        mNetProvider = netProvider;
        mValuePolicy = valuePolicy;
        mRawFileBundle = rawFileBundle;
        mUpdateOnInit = updateOnInit;
        mUpdatePeriod = updatePeriod;
        mMultiLanguage = multiLanguage;
        mLanguage = language;
        mStorageCode = storageCode;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    static void cleanConfig() {
        sConfig = null;
    }

    /**
     * Tests the missing-key bit: policy 3 gives 3 & 2 = 2, so true, while policy 1 gives 1 & 2 =
     * 0, so false.
     */
    static boolean exceptionIfMissing(int ruleBitmap) {
        return (ruleBitmap & L.VALUE_EXCEPTION_IF_MISSING) == L.VALUE_EXCEPTION_IF_MISSING;
    }

    /**
     * Tests the not-ready bit: policy 3 gives 3 & 1 = 1, so true, while policy 2 gives 0, so
     * false.
     */
    static boolean exceptionIfNonReady(int ruleBitmap) {
        return (ruleBitmap & L.VALUE_EXCEPTION_IF_NOT_READY) == L.VALUE_EXCEPTION_IF_NOT_READY;
    }

    @NonNull
    static synchronized Config getConfig(@NonNull Context context) {
        if (sConfig == null) {
            sConfig = initConfig(context.getApplicationContext());
        }
        return sConfig;
    }

    @Nullable
    private static Bundle getMetadata(@NonNull Context context) {
        // Returns null when the package cannot be found; metaData itself is null when the
        // application declares no meta-data entries.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignore) {
            return null;
        }
    }

    @NonNull
    private static Config initConfig(@NonNull Context context) {
        final Bundle meta = getMetadata(context.getApplicationContext());
        // Without any meta-data the library cannot be configured, so it fails here on the first
        // getConfig.
        if (meta == null) {
            throw new IllegalStateException("Langusta is not defined in manifest file!");
        }
        final String platform = meta.getString(KEY_PLATFORM);
        if (platform == null) {
            throw new IllegalStateException(KEY_PLATFORM + " have to be defined in your manifest file!");
        }
        final String providerClass = meta.getString(KEY_PROVIDER);
        if (providerClass == null) {
            throw new IllegalStateException(KEY_PROVIDER + " have to be defined in your manifest file!");
        }
        final LocalizationBundleProvider provider;
        try {
            // The named class must implement LocalizationBundleProvider and have an accessible
            // no-argument constructor; each failure is rethrown as IllegalStateException.
            final Class<LocalizationBundleProvider> providerClz = LocalizationBundleProvider.class;
            final Class<?> implClass = Class.forName(providerClass);
            if (!providerClz.isAssignableFrom(implClass)) {
                throw new IllegalStateException(implClass + " does not implement " + LocalizationBundleProvider.class.getName());
            }
            //noinspection unchecked
            provider = ((Class<? extends LocalizationBundleProvider>) implClass).newInstance();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        } catch (InstantiationException ex) {
            throw new IllegalStateException(ex);
        }
        final int valuePolicy = meta.getInt(KEY_VALUE_POLICY, L.VALUE_EXCEPTION_NONE);
        // Only 0 to 3 are accepted, meaning any combination of the two policy bits; for example, a
        // value of 4 fails here.
        switch (valuePolicy) {
            case L.VALUE_EXCEPTION_NONE:
            case L.VALUE_EXCEPTION_IF_MISSING:
            case L.VALUE_EXCEPTION_IF_NOT_READY:
            case (L.VALUE_EXCEPTION_IF_MISSING | L.VALUE_EXCEPTION_IF_NOT_READY):
                break;
            default:
                throw new IllegalStateException(KEY_VALUE_POLICY + " has invalid value!");
        }
        // Without manifest entries, multiLanguage and updateOnInit both default to true.
        final boolean multiLanguage = meta.getBoolean(KEY_MULTI_LANGUAGE, true);
        final int rawFileBundle = meta.getInt(KEY_RAW_JSON, 0);
        final boolean updateOnInit = meta.getBoolean(KEY_UPDATE_ONININT, true);
        // The period is read as numeric meta-data, or as string meta-data and parsed. A non-numeric
        // string throws NumberFormatException. The default "0" turns periodic updates off.
        final Object periodValue = meta.get(KEY_UPDATE_PERIOD);
        final long updatePeriod = periodValue instanceof Number ? ((Number) periodValue).longValue() : Long.parseLong(meta.getString(KEY_UPDATE_PERIOD, "0"));
        final String language = meta.getString(KEY_LANGUAGE, null);
        // getInt returns 0 when this entry is absent.
        final int storageCode = meta.getInt(KEY_STORAGE_CODE);
        return new Config(platform, provider, multiLanguage, language, valuePolicy, rawFileBundle, updateOnInit, updatePeriod, storageCode);
    }

    @Nullable
    String getLanguage() {
        return mLanguage;
    }

    @NonNull
    String getPlatform() {
        return mPlatform;
    }

    @NonNull
    LocalizationBundleProvider getProvider() {
        return mNetProvider;
    }

    @RawRes
    int getRawFileBundle() {
        return mRawFileBundle;
    }

    @Nullable
    String getRequestLanguage() {
        // With multiLanguage on, no language goes into the request (null), so data for all
        // languages can be fetched; otherwise only the current language is requested.
        return mMultiLanguage ? null : mLanguage;
    }

    int getStorageCode() {
        return mStorageCode;
    }

    long getUpdatePeriod() {
        return mUpdatePeriod;
    }

    int getValuePolicy() {
        return mValuePolicy;
    }

    boolean isCurrentLanguage(@NonNull String language) {
        // A null current language matches everything, so with no language set,
        // isCurrentLanguage("de") returns true.
        return mLanguage == null || mLanguage.equals(language);
    }

    boolean isPeriodicUpdate() {
        // Negative periods count as off, the same as 0.
        return mUpdatePeriod > 0L;
    }

    boolean isUpdateOnInit() {
        return mUpdateOnInit;
    }

    void setLanguage(@NonNull String language) {
        mLanguage = language;
    }
}
