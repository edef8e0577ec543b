package cz.pelvalin.mobile.langusta;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import java.util.Locale;
import java.util.Map;

/**
 * The singleton of the Langusta library.
 *
 * The class serves for initialization, updating, providing translations, changing the language,
 * observing and resetting the library.
 */
public final class L {

    /** The value policy that never throws an exception */
    public static final int VALUE_EXCEPTION_NONE = 0;

    /** The value policy that throws an exception if the key was not found */
    public static final int VALUE_EXCEPTION_IF_MISSING = 2;

    /** The value policy that throws an exception on an attempt to read translations before Langusta is ready */
    public static final int VALUE_EXCEPTION_IF_NOT_READY = 1;

    /**
     * Created lazily on first access, with no locking. reset() drops it so the next call builds a
     * fresh Langusta.
     */
    private static Langusta sInstance = null;

    /**
     * Static facade only; it is never instantiated.
     */
    private L() {
    }

    /**
     * Adds a listener of the library state that is notified if new data
     * are ready to use.
     *
     * If the Langusta is already ready to use then the listener will be notified immediately.
     *
     * @param listener The listener to add
     */
    public static void addListener(@NonNull Listener listener) {
        // Needs init() or setLanguage() first, because addListenerImpl reads the manager, which
        // exists only after initialization. When translations are already ready, the listener is
        // called here with init=false.
        getInstance().addListenerImpl(listener);
    }

    /**
     * Removes all registered listeners.
     */
    public static void cleanListeners() {
        // Removes live listeners as well as cleared ones.
        getInstance().clearListenersImpl();
    }

    /**
     * Returns a string from array with provided key without formatting.
     *
     * The value is stored under the key in format "array[key]".
     *
     * If the key is not found then the null is returned.
     *
     * @param array The prefix of the array
     * @param key   The key in the array
     * @return The string of a translation or the null
     * @throws NullPointerException if some parameter is null
     * @throws NotReadyException    if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getArrayValue(@NonNull String array, @NonNull String key) {
        // Before initialization getManager throws NotReadyException under every value policy.
        // After initialization a not-ready read throws only when policy bit 1 is set.
        return getInstance().getManager().getArrayValue(array, key);
    }

    /**
     * Returns a string from array with provided key with formatting.
     * The default locale is used for formatting.
     *
     * The value is stored under the key in format "array[key]".
     *
     * If the translation is not found the null is returned.
     * If the translation is found then String.format() is called on the translation
     * and can throw an exception.
     *
     * @param array      The prefix of the array
     * @param key        The key in the array
     * @param formatArgs The formatting arguments for String.format()
     * @return The string of a translation or the null
     * @throws NullPointerException if some parameter is null
     * @throws NotReadyException    if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getArrayValue(@NonNull String array, @NonNull String key, @Nullable Object... formatArgs) {
        // A call with no format arguments binds to the two-argument overload, so String.format is
        // skipped and a '%' in the translation is returned unchanged.
        return getInstance().getManager().getArrayValue(array, key, formatArgs);
    }

    /**
     * Returns a string from array with provided key with formatting.
     * The provided locale is used for formatting.
     *
     * The value is stored under the key in format "array[key]".
     *
     * If the translation is not found the null is returned.
     * If the translation is found then String.format() is called on the translation
     * and can throw an exception.
     *
     * @param locale     The locale for formatting
     * @param array      The prefix of the array
     * @param key        The key in the array
     * @param formatArgs The formatting arguments for String.format()
     * @return The string of a translation or the null
     * @throws NullPointerException if some parameter is null
     * @throws NotReadyException    if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getArrayValue(@Nullable Locale locale, @NonNull String array, @NonNull String key, @Nullable Object... formatArgs) {
        // A null locale is passed straight to String.format, which then applies no localization.
        return getInstance().getManager().getArrayValue(locale, array, key, formatArgs);
    }

    protected static Langusta getInstance() {
        if (sInstance == null) {
            sInstance = new Langusta();
        }
        return sInstance;
    }

    /**
     * Returns a map of translations with provided prefix.
     *
     * Translations are stored under keys in format "prefix[key]".
     *
     * @param prefix The prefix of the group of translations.
     * @return The map of all translations with the prefix, keyed
     *                    without the prefix, or the null if no translation with the prefix is found
     * @throws NotReadyException if Langusta is not initialized yet
     * @throws MissingKeyException  if nothing is found and the value policy requires it
     */
    @Nullable
    public static Map<String, String> getMap(@NonNull String prefix) {
        // Returned keys lose the "prefix[" and "]" parts. For example, "menu[home]" comes back as
        // "home".
        return getInstance().getManager().getMap(prefix);
    }

    /**
     * Returns a string from provided key without formatting.
     *
     * If the key is not found then the null is returned.
     *
     * @param key The key of a translation to search
     * @return The string of a translation or the null
     * @throws NullPointerException  if some parameter is null
     * @throws NotReadyException if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getString(@NonNull String key) {
        // No formatting happens here, so the stored text is returned as is, including any '%'.
        return getInstance().getManager().getString(key);
    }

    /**
     * Returns a string from provided key with formatting.
     * The default locale is used for formatting.
     *
     * If the translation is not found the null is returned.
     * If the translation is found then String.format() is called on the translation
     * and can throw an exception.
     *
     * @param key        The key of a translation to search
     * @param formatArgs The formatting arguments for String.format()
     * @return The string of a translation or the null
     * @throws NullPointerException  if some parameter is null
     * @throws NotReadyException if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getString(@NonNull String key, @Nullable Object... formatArgs) {
        return getInstance().getManager().getString(key, formatArgs);
    }

    /**
     * Returns a string from provided key with formatting.
     * The provided locale is used for formatting.
     *
     * If the translation is not found the null is returned.
     * If the translation is found then String.format() is called on the translation
     * and can throw an exception.
     *
     * @param locale     The locale for formatting
     * @param key        The key of a translation to search
     * @param formatArgs The formatting arguments for String.format()
     * @return The string of a translation or the null
     * @throws NullPointerException  if some parameter is null
     * @throws NotReadyException if Langusta is not initialized yet
     * @throws MissingKeyException  if the key is not found and the value policy requires it
     */
    @Nullable
    public static String getString(@Nullable Locale locale, @NonNull String key, @Nullable Object... formatArgs) {
        return getInstance().getManager().getString(locale, key, formatArgs);
    }

    /**
     * Initializes Langusta with the language from the configuration.
     *
     * Langusta cannot be initialized twice.
     *
     * After that Langusta can be in a ready or not-ready state.
     * The state of library can be checked by the method isReady().
     *
     * @param context  The application context
     * @throws IllegalStateException if Langusta is already initialized
     */
    @UiThread
    public static void init(@NonNull Context context) {
        // Passes null so the manifest language is used. When none is configured, nothing loads and
        // isReady() stays false until setLanguage is called.
        getInstance().initialize(context, null);
    }

    /**
     * Checks whether translations are loaded and ready to use.
     *
     * @return True if the translations are ready
     * @throws NotReadyException if Langusta is not initialized yet
     */
    @UiThread
    public static boolean isReady() {
        // Throws before initialization instead of returning false.
        return getInstance().getManager().isReady();
    }

    /**
     * Removes a listener of the library state
     *
     * @param listener The listener to remove
     * @return True if the listener was found and removed
     */
    public static boolean removeListener(@NonNull Listener listener) {
        // Matches by identity. Listeners that were already garbage collected are pruned first.
        return getInstance().removeListenerImpl(listener);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    static void reset() throws InterruptedException {
        if (sInstance != null) {
            // The repository reset may block, which is why this method declares
            // InterruptedException.
            sInstance.reset();
        }
        sInstance = null;
    }

    /**
     * Changes the current language of the Langusta or initializes Langusta with the language.
     *
     * After that Langusta can be in a ready or not-ready state.
     * The state of the library can be checked by the method isReady().
     *
     * If the library is not initialized then the library will be initialized with the language.
     *
     * If the library is initialized with the same language then an update is requested.
     *
     * If the library is initialized and the language is different than the current language then
     * the library goes to the not-ready state and a new load is started.
     *
     * @param context  The application context
     * @param language The string with a code of a language
     * @throws IllegalArgumentException if the language is empty
     */
    @UiThread
    public static void setLanguage(@NonNull Context context, @NonNull String language) {
        // Initializes when not yet initialized, reloads when the language differs, and otherwise
        // requests update(false).
        getInstance().setLanguageOrInit(context, language);
    }

    /**
     * @see #setLanguage(Context, String)
     * @see #addListener(Listener)
     */
    public static void setLanguage(@NonNull Context context, @NonNull String language, @NonNull Listener listener) {
        // The language is applied before the listener is added. With the same language and ready
        // data, addListener notifies at once with init=false. After a language change the manager
        // is invalidated, so the notification comes later from the repository.
        setLanguage(context, language);
        addListener(listener);
    }

    /**
     * Forces the update of the translations.
     *
     * The result can be checked by the method isReady() or
     * using the listener Listener.
     *
     * @param all The flag passed to the repository update
     * @return False if there is nothing to update, otherwise the result of the repository update
     * @see #addListener(Listener)
     */
    @UiThread
    public static boolean update(boolean all) {
        // Returns false while no repository exists, meaning no language has been set yet.
        return getInstance().updateImpl(all);
    }

}
