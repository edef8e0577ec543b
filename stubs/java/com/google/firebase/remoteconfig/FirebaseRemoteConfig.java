// Stand-in for Firebase Remote Config (the real client fetches from Google's servers, which can't be
// reached here). The "server" holds no values unless a test puts some with setServerValue; a fetch
// activates whatever it holds.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> serverValues = new HashMap<>();
    private Map<String, String> activeValues = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Every fetch here reaches the in-memory server at once, so the settings change nothing. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** The result is true when the fetched values differ from the active ones. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !serverValues.equals(activeValues);
        activeValues = new HashMap<>(serverValues);
        return Tasks.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        String value = activeValues.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    /** For tests: sets (or with null removes) a value the next fetch will get. */
    public synchronized void setServerValue(String key, String value) {
        if (value == null) {
            serverValues.remove(key);
        } else {
            serverValues.put(key, value);
        }
    }
}
