package cz.o2.o2tv.profile;

import androidx.preference.Preference;

// Deliberately crashes the app when the debug crash preference is clicked
final class CrashTestClickListener implements Preference.OnPreferenceClickListener {
	public static final CrashTestClickListener INSTANCE = new CrashTestClickListener();

	public final Void throwCrash(final Preference preference) {
		throw new RuntimeException("Application test crash for debug purpose");
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		this.throwCrash(preference);
		// throwCrash always throws, so this line is never reached. It only satisfies the boolean
		// return type.
		throw null;
	}
}
