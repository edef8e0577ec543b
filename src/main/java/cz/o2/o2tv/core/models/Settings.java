/*
 * Process-wide store of boolean preferences in the default SharedPreferences, where each key is
 * given as a string resource id and resolved to its text. init must run once before getBoolean or
 * saveBoolean, which otherwise throw UninitializedPropertyAccessException.
 */
package cz.o2.o2tv.core.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class Settings {
    public static final Settings INSTANCE = new Settings();
    private static SharedPreferences prefs;
    private static Resources resources;

    private Settings() {
    }

    /**
     * Resolves keyResId through the stored Resources and returns defaultValue when no value is
     * saved under that key.
     */
    public final boolean getBoolean(int keyResId, boolean defaultValue) {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        Resources currentResources = resources;
        return sharedPreferences.getBoolean(currentResources != null ? currentResources.getString(keyResId) : null, defaultValue);
    }

    public final void init(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The preferences come from the application context, while the Resources are taken from
        // the context passed in.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        Intrinsics.checkExpressionValueIsNotNull(defaultSharedPreferences, "PreferenceManager.getDef\u2026ltSharedPreferences(this)");
        prefs = defaultSharedPreferences;
        resources = context.getResources();
    }

    public final void saveBoolean(int keyResId, boolean value) {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Resources currentResources = resources;
            // apply() updates the in-memory preferences at once, so a following getBoolean sees
            // the value, and it writes to disk in the background.
            edit.putBoolean(currentResources != null ? currentResources.getString(keyResId) : null, value).apply();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("prefs");
        throw null;
    }
}
