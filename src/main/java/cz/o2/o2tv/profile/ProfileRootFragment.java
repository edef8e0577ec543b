/*
 * Top-level profile settings screen listing login, user profile, my account, settings and
 * about-app entries, whose localized titles getTitles supplies. onCreatePreferences records ROOT
 * as the selected screen in the fragment-scoped ProfileSettingsViewModel before the base class
 * builds the preferences. onConfigurationChanged gives the login row, when present, a handler that
 * starts the login activity from the hosting activity.
 */
package cz.o2.o2tv.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

public final class ProfileRootFragment extends BaseProfileFragment {
	public static final Companion Companion = new Companion(null);

	private HashMap viewCache;

	/**
	 * Key resource id to localized title, fixed at construction and returned by getTitles.
	 */
	private final Map<Integer, String> rootEntries;

	public static final class Companion {
		private Companion() {
		}

		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		public ProfileRootFragment newInstance() {
			return new ProfileRootFragment();
		}

	}

	@Override
	public void clearViews() {
		final HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	@Override
	public void onConfigurationChanged(final SubscribedConfiguration subscribedConfiguration) {
		final String string = this.getString(R.string.profile_key_login);
		final Preference preference = this.findPreference(string);
		// If the login row is not on the screen, no listener is attached and nothing fails.
		if (preference != null) {
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final FragmentActivity activity = ProfileRootFragment.this.getActivity();
					// getActivity returns null once the fragment is detached. The click is then
					// ignored but still reported as handled.
					if (activity != null) {
						final LoginActivity.Launcher companion = LoginActivity.Companion;
						final FragmentActivity fragmentActivity = activity;
						companion.launch(fragmentActivity);
					}
					return true;
				}
			});
		}
	}

	@Override
	public boolean isRecorded() {
		return true;
	}

	@Override
	public Map<Integer, String> getTitles() {
		return this.rootEntries;
	}

	@Override
	public void onCreatePreferences(final Bundle bundle, final String s) {
		final ViewModel viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		final ProfileSettingsViewModel profileSettingsViewModel = (ProfileSettingsViewModel) viewModel;
		// ROOT is set before super.onCreatePreferences, so the base class builds the preferences
		// with it already selected.
		final ProfileSettingsViewModel.SettingsScreen root = ProfileSettingsViewModel.SettingsScreen.ROOT;
		profileSettingsViewModel.setSelectedScreen(root);
		this.setViewModel(profileSettingsViewModel);
		super.onCreatePreferences(bundle, s);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	public ProfileRootFragment() {
		// The five pairs become the title map. The login row reuses the login screen's button text
		// instead of a profile string, and all titles are resolved once, here.
		final Pair[] array = new Pair[5];
		final Integer n = R.string.profile_key_login;
		final String credentials_login_button = L.getString("login.credentials.login.button");
		final Pair pair = TuplesKt.to(n, credentials_login_button);
		array[0] = pair;
		final Integer n2 = R.string.screen_preference_user_profile_key;
		final String profile_title = L.getString("profile.title");
		final Pair pair2 = TuplesKt.to(n2, profile_title);
		array[1] = pair2;
		final Integer n3 = R.string.screen_preference_my_account_key;
		final String profile_my_account = L.getString("profile.my.account");
		final Pair pair3 = TuplesKt.to(n3, profile_my_account);
		array[2] = pair3;
		final Integer n4 = R.string.screen_preference_settings_key;
		final String profile_settings = L.getString("profile.settings");
		final Pair pair4 = TuplesKt.to(n4, profile_settings);
		array[3] = pair4;
		final Integer n5 = R.string.screen_preference_about_app_key;
		final String profile_about_app = L.getString("profile.about.app");
		final Pair pair5 = TuplesKt.to(n5, profile_about_app);
		array[4] = pair5;
		final Map<Integer, String> f = MapsKt.mapOf(array);
		this.rootEntries = f;
	}
}
