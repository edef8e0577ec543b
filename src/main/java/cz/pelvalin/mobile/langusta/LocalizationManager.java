/*
 * Answers translation lookups from a flat key-to-value map. Each lookup checks its key arguments
 * for null, then the ready state, then reads the map, then formats the result with String.format
 * in the formatting variants, and last applies the missing-value rule. The value policy bits
 * decide the two exceptions: NotReadyException only when the not-ready bit is set,
 * MissingKeyException only when the missing bit is set; otherwise absent data yields null.
 * setTranslations marks the manager ready, and invalidate clears that state again.
 */
package cz.pelvalin.mobile.langusta;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@UiThread
final class LocalizationManager {

    /**
     * Null before the first setTranslations and after invalidate; a lookup then finds nothing, as
     * if the key were missing.
     */
    private Map<String, String> mTranslations;

    private boolean mReady = false;

    private final int mValuePolicy;

    public LocalizationManager() {
        this(L.VALUE_EXCEPTION_NONE);
    }

    public LocalizationManager(int valuePolicy) {
        this.mValuePolicy = valuePolicy;
    }

    private void assertNonNullKey(String key, String keyDescription) {
        if (key == null) throw new NullPointerException(keyDescription + " is null");
    }

    private void assertReady() {
        if (!mReady && Config.exceptionIfNonReady(mValuePolicy)) {
            throw new NotReadyException();
        }
    }

    /**
     * Shared by the string and map lookups. The exception names the plain key or prefix the caller
     * passed, not the composed array key.
     */
    private <T> T returnValueOrThrow(T value, String key) {
        if (value == null && Config.exceptionIfMissing(mValuePolicy)) {
            throw new MissingKeyException(key);
        }
        return value;
    }

    @Nullable
    public String getArrayValue(@NonNull String arrayKey, @NonNull String key) {
        assertNonNullKey(arrayKey, "array");
        assertNonNullKey(key, "key");
        assertReady();
        // Array entries sit under a composed key: array "days" with key "mon" reads the entry
        // "days[mon]".
        final String value = mTranslations != null
            ? mTranslations.get(arrayKey + "[" + key + "]")
            : null;
        return returnValueOrThrow(value, key);
    }

    @Nullable
    public String getArrayValue(@NonNull String arrayKey, @NonNull String key, Object... formatArgs) {
        return getArrayValue(Locale.getDefault(), arrayKey, key, formatArgs);
    }

    @Nullable
    public String getArrayValue(@Nullable Locale locale, @NonNull String arrayKey, @NonNull String key, Object... formatArgs) {
        assertNonNullKey(arrayKey, "array");
        assertNonNullKey(key, "key");
        assertReady();
        String value = mTranslations != null
            ? mTranslations.get(arrayKey + "[" + key + "]")
            : null;
        // Only a value that was found is formatted, so a missing key never reaches String.format;
        // a null locale applies no localization.
        if (value != null) {
            value = String.format(locale, value, formatArgs);
        }
        return returnValueOrThrow(value, key);
    }

    @Nullable
    public Map<String, String> getMap(@NonNull String prefix) {
        assertNonNullKey(prefix, "name");
        assertReady();
        Map<String, String> result = null;
        if (mTranslations != null) {
            // Including "[" keeps prefix "day" from matching "days[mon]". With prefix "days",
            // preLen is 5, and the substring from 5 to length minus 1 of "days[mon]" gives "mon".
            final String keyPrefix = prefix + "[";
            final int preLen = keyPrefix.length();
            result = new HashMap<>();
            for (String key : mTranslations.keySet()) {
                if (key.startsWith(keyPrefix) && key.endsWith("]")) {
                    result.put(key.substring(preLen, key.length() - 1), mTranslations.get(key));
                }
            }
            // An empty result becomes null, so the missing-value rule treats it as absent.
            if (result.isEmpty()) {
                result = null;
            }
        }
        return returnValueOrThrow(result, prefix);
    }

    @Nullable
    public String getString(@NonNull String key) {
        assertNonNullKey(key, "key");
        assertReady();
        final String value = mTranslations != null ? mTranslations.get(key) : null;
        return returnValueOrThrow(value, key);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable Object... formatArgs) {
        return getString(Locale.getDefault(), key, formatArgs);
    }

    @Nullable
    public String getString(@Nullable Locale locale, @NonNull String key, Object... formatArgs) {
        assertNonNullKey(key, "key");
        assertReady();
        String value = mTranslations != null ? mTranslations.get(key) : null;
        if (value != null) {
            value = String.format(locale, value, formatArgs);
        }
        return returnValueOrThrow(value, key);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    Map<String, String> getTranslations() {
        return mTranslations;
    }

    @UiThread
    public void invalidate() {
        this.mTranslations = null;
        mReady = false;
    }

    @UiThread
    public boolean isReady() {
        return mReady;
    }

    /**
     * Marks the manager ready even for a null map; lookups then return null instead of throwing
     * NotReadyException.
     */
    @UiThread
    public void setTranslations(@Nullable Map<String, String> translations) {
        mTranslations = translations;
        mReady = true;
    }

}
