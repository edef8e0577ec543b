/*
 * Brings stored app data up to the current migration version, an int kept under
 * "migration_version" in the default preferences. migrate runs each step whose number is above the
 * stored version, in ascending order, and records the step's number right after it, so a repeated
 * call skips finished steps. Step 1 deletes the old database and copies legacy "config" values
 * into the default preferences; step 2 cancels all WorkManager work.
 */
package cz.o2.o2tv.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.work.WorkManager;

import org.jetbrains.annotations.NotNull;

import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.core.models.Audience;

public final class MigrationManager {

    private static final String TAG = MigrationManager.class.getSimpleName();
    private final Context context;
    private SharedPreferences defaultPreferences;
    private SharedPreferences configPreferences;
    private SharedPreferences userPreferences;

    public MigrationManager(@NotNull Context context) {
        this.context = context;

        SharedPreferences configPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.configPreferences = configPreferences;

        SharedPreferences userPreferences = context.getSharedPreferences("USER_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        this.userPreferences = userPreferences;

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.defaultPreferences = defaultPreferences;
    }

    /**
     * Stays true until the stored version reaches 2, the highest step migrate knows; a fresh
     * install reads as 0.
     */
    public final boolean isMigrationPending() {
        return getMigrationVersion() < 2;
    }

    /**
     * Returns true when at least one step ran. Example: stored 0 runs both steps and ends at 2,
     * stored 1 runs only step 2, stored 2 runs nothing and returns false.
     */
    public final boolean migrate() {
        boolean retVal = false;

        if (getMigrationVersion() < 1) {
            deleteDatabaseFile("O2.db");
            migrateSettings();
            setMigrationVersion(1);
            retVal = true;
        }
        // The version is read again here, so this check sees the 1 written just above.
        if (getMigrationVersion() < 2) {
            WorkManager workManager = WorkManager.getInstance();
            if (workManager != null) workManager.cancelAllWork();
            setMigrationVersion(2);
            retVal = true;
        }

        if (retVal) {
            Log.d(TAG, "Migration completed");
        } else {
            Log.d(TAG, "Migration is not necessary");
        }

        return retVal;
    }

    private final void deleteDatabaseFile(String fileName) {
        context.deleteDatabase(fileName);
    }

    // Moves the legacy config values into the default preferences and clears the old store
    private final void migrateSettings() {
        // Every legacy value is read into a local first because the store is cleared just below,
        // before anything is written out.
        String cfgAccessToken = this.configPreferences.getString("cfg_accessToken", null);
        String cfgRefreshToken = this.configPreferences.getString("cfg_refreshToken", null);
        boolean playOnWifiOnly = this.configPreferences.getBoolean("cfg_playOnWifiOnly", true);
        boolean notificationLatest = this.configPreferences.getBoolean("cfg_loacal_notification", true);
        boolean notificationGeneric = this.configPreferences.getBoolean("cfg_loacal_notification", true);
        String parentalListingAudience = this.configPreferences.getString("cfg_parentalListingAudience", Audience.OVER_18.toString());
        boolean hideAdultSection = this.configPreferences.getBoolean("cfg_hideAdultSection", true);
        boolean parentalLockLocked = this.configPreferences.getBoolean("cfg_parentalLockLocked", true);

        this.configPreferences.edit().clear().apply();

        // Both tokens are handed as a pair to TokenWriter, which stores them in UserSessionStore.
        NullSafeBlocks.applyIfNotNull2(cfgAccessToken, cfgRefreshToken, TokenWriter.INSTANCE);

        SharedPreferences.Editor editor = this.defaultPreferences.edit();

        // The value read as the latest-notification flag goes to the primary, tertiary and
        // quaternary keys; the generic value goes to the secondary key.
        editor.putBoolean(this.context.getString(R.string.pref_play_on_wifi_only_key), playOnWifiOnly);
        editor.putBoolean(this.context.getString(R.string.pref_notification_primary_key), notificationLatest);
        editor.putBoolean(this.context.getString(R.string.pref_notification_tertiary_key), notificationLatest);
        editor.putBoolean(this.context.getString(R.string.pref_notification_quaternary_key), notificationLatest);
        editor.putBoolean(this.context.getString(R.string.pref_notification_secondary_key), notificationGeneric);

        // The audience is saved as its enum ordinal, not its name; a stored name that is no
        // Audience constant makes valueOf throw IllegalArgumentException.
        if (parentalListingAudience != null) editor.putInt(this.context.getString(R.string.pref_parental_lock_audience_key), Audience.valueOf(parentalListingAudience).ordinal());
        editor.putBoolean(this.context.getString(R.string.pref_parental_lock_active_key), hideAdultSection);
        editor.putBoolean(this.context.getString(R.string.pref_parental_lock_locked_key), parentalLockLocked);

        editor.apply();
    }

    private final synchronized int getMigrationVersion() {
        int retVal = this.defaultPreferences.getInt("migration_version", -1);
        // A missing key gives -1, and any value of 0 or below is reported as 0, so never-migrated
        // and stored-0 behave alike.
        return retVal <= 0 ? 0 : retVal;
    }

    private final synchronized void setMigrationVersion(int version) {
        this.defaultPreferences.edit().putInt("migration_version", version).apply();
    }
}
