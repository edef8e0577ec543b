/*
 * Shared, stateless preference click handler that clears the stored user session and returns true
 * so the click counts as handled.
 */
package cz.o2.o2tv.profile;

import androidx.preference.Preference;

import cz.o2.o2tv.core.models.UserSessionStore;

final class LogoutClickListener implements androidx.preference.Preference.OnPreferenceClickListener {
    public final static LogoutClickListener INSTANCE = new LogoutClickListener();

    @Override
    public final boolean onPreferenceClick(Preference it) {
        UserSessionStore.INSTANCE.clearSession();
        return true;
    }

}
