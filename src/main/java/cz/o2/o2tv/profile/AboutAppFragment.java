/*
 * Builds the about-app settings screen from localized texts and link handlers. The constructor
 * resolves titles for eight preference keys and a single summary for the made-by row, and the
 * overridden getTitles and getSummaries hand them out. onCreatePreferences registers the screen as
 * ABOUT_APP in the ProfileSettingsViewModel before the base class builds the preferences, then
 * sets up the crash-test entry. onConfigurationChanged attaches click handlers: help, terms of use
 * and contact open an in-app web view titled with a localized string, while privacy policy and the
 * made-by row open their URL in a custom tab.
 */
package cz.o2.o2tv.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.config.AppPreferences.ProfileUrls;
import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import cz.o2.o2tv.utils.UrlOpener;

import java.util.HashMap;
import java.util.Map;

public final class AboutAppFragment extends BaseProfileFragment {
	public static final Companion Companion = new Companion(null);

	/**
	 * Emptied by clearViews, which onDestroyView calls after the base teardown; a null map is
	 * tolerated.
	 */
	private HashMap viewCache;

	/**
	 * Maps a preference key resource id to its localized title. It is built once in the
	 * constructor and returned unchanged by getTitles, so the texts reflect the language active
	 * when the fragment was created.
	 */
	private final Map<Integer, String> aboutEntries;

	/**
	 * One-entry map holding the made-by row's summary text, returned by getSummaries.
	 */
	private final Map<Integer, String> madeByEntry;

	public static final class Companion {
		private Companion() {
		}

		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * The new fragment has no arguments, because all of its state comes from the constructor
		 * and the view model.
		 */
		public AboutAppFragment newInstance() {
			return new AboutAppFragment();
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
		final String string = this.getString(R.string.profile_key_preference_help);
		final Preference preference = this.findPreference(string);
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final String string = L.getString("profile.about.app.help");
				final BaseProfileFragment baseProfileFragment = AboutAppFragment.this;
				// A missing localized title falls back to an empty string, so the web view always
				// receives a non-null title. Returning true marks the click as handled.
				baseProfileFragment.openWebView(string == null ? "" : string, ProfileUrls.INSTANCE.getAboutHelpUrl());
				return true;
			}
		});
		final String string2 = this.getString(R.string.profile_key_preference_terms_of_use);
		final Preference preference2 = this.findPreference(string2);
		preference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final String string = L.getString("profile.about.app.terms.of.use");
				final BaseProfileFragment baseProfileFragment = AboutAppFragment.this;
				baseProfileFragment.openWebView(string == null ? "" : string, ProfileUrls.INSTANCE.getAboutTermsOfUseUrl());
				return true;
			}
		});
		final String string3 = this.getString(R.string.profile_key_preference_personal_data_protection);
		final Preference preference3 = this.findPreference(string3);
		preference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				// Privacy policy skips the in-app web view and its title and goes straight to a
				// custom tab.
				final Context context = AboutAppFragment.this.requireContext();
				// mask 4 opens it with a new empty header bundle
				UrlOpener.openInCustomTab$default(UrlOpener.INSTANCE, context, ProfileUrls.INSTANCE.getAboutPrivacyPolicyUrl(), null, 4, null);
				return true;
			}
		});
		final String string4 = this.getString(R.string.profile_key_preference_contact_us);
		final Preference preference4 = this.findPreference(string4);
		preference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final String string = L.getString("profile.about.app.contact.us");
				final BaseProfileFragment baseProfileFragment = AboutAppFragment.this;
				baseProfileFragment.openWebView(string == null ? "" : string, ProfileUrls.INSTANCE.getAboutContactUrl());
				return true;
			}
		});
		final String string5 = this.getString(R.string.profile_key_preference_made_by_pelvalin);
		final Preference preference5 = this.findPreference(string5);
		preference5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final Context context = AboutAppFragment.this.requireContext();
				// The made-by row links to the footer URL rather than to a dedicated page.
				UrlOpener.openInCustomTab$default(UrlOpener.INSTANCE, context, ProfileUrls.INSTANCE.getAboutFooterUrl(), null, 4, null);
				return true;
			}
		});
	}

	/**
	 * Only the made-by row gets a summary, and every other row shows just its title.
	 */
	@Override
	public Map<Integer, String> getSummaries() {
		return this.madeByEntry;
	}

	@Override
	public Map<Integer, String> getTitles() {
		return this.aboutEntries;
	}

	@Override
	public void onCreatePreferences(final Bundle bundle, final String s) {
		// The view model is scoped to this fragment. The selected screen is set before
		// super.onCreatePreferences, so the base class step already sees ABOUT_APP.
		final ViewModel viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		final ProfileSettingsViewModel profileSettingsViewModel = (ProfileSettingsViewModel) viewModel;
		final ProfileSettingsViewModel.SettingsScreen aboutApp = ProfileSettingsViewModel.SettingsScreen.ABOUT_APP;
		profileSettingsViewModel.setSelectedScreen(aboutApp);
		this.setViewModel(profileSettingsViewModel);
		super.onCreatePreferences(bundle, s);
		final String string = this.getString(R.string.profile_key_preference_debug_crash);
		final Preference preference = this.findPreference(string);
		// A screen without the crash-test preference skips the visibility logic entirely.
		if (preference == null) {
			return;
		}
		// The crash-test entry is only shown when the build type is not "release"
		final String s2 = "release";
		final String s3 = "release";
		final boolean b = s2.equals(s3);
		if (!b) {
			preference.setVisible(true);
			// When shown, the entry uses the shared listener, which throws a RuntimeException on
			// click.
			final CrashTestClickListener instance = CrashTestClickListener.INSTANCE;
			preference.setOnPreferenceClickListener(instance);
		}
		else {
			preference.setVisible(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	public AboutAppFragment() {
		// The eight pairs feed mapOf, which keeps the last pair for a repeated key. A localized
		// string that L cannot supply is stored as a null title, as the null checks in the click
		// handlers allow for.
		final Pair[] array = new Pair[8];
		final Integer n = R.string.screen_preference_about_app_key;
		final String about_app = L.getString("profile.about.app");
		final Pair pair = TuplesKt.to(n, about_app);
		array[0] = pair;
		final Integer n2 = R.string.profile_key_preference_help;
		final String about_app_help = L.getString("profile.about.app.help");
		final Pair pair2 = TuplesKt.to(n2, about_app_help);
		array[1] = pair2;
		final Integer n3 = R.string.profile_key_preference_terms_of_use;
		final String about_app_terms_of_use = L.getString("profile.about.app.terms.of.use");
		final Pair pair3 = TuplesKt.to(n3, about_app_terms_of_use);
		array[2] = pair3;
		final Integer n4 = R.string.profile_key_preference_personal_data_protection;
		final String about_app_personal_data_protection = L.getString("profile.about.app.personal.data.protection");
		final Pair pair4 = TuplesKt.to(n4, about_app_personal_data_protection);
		array[3] = pair4;
		final Integer n5 = R.string.profile_key_preference_contact_us;
		final String about_app_contact_us = L.getString("profile.about.app.contact.us");
		final Pair pair5 = TuplesKt.to(n5, about_app_contact_us);
		array[4] = pair5;
		final Integer n6 = R.string.screen_preference_list_of_open_source_libraries;
		final String about_app_list_of_open_source_libraries = L.getString("profile.about.app.list.of.open.source.libraries");
		final Pair pair6 = TuplesKt.to(n6, about_app_list_of_open_source_libraries);
		array[5] = pair6;
		final Integer n7 = R.string.profile_key_preference_made_by_pelvalin;
		final String about_app_made_by_pelvalin = L.getString("profile.about.app.made.by.pelvalin");
		final Pair pair7 = TuplesKt.to(n7, about_app_made_by_pelvalin);
		array[6] = pair7;
		final Integer n8 = R.string.profile_key_preference_app_version;
		// The version row uses the placeholder key, with the running version passed as its
		// argument.
		final String version = L.getString("profile.app.version.placeholder", DeviceInfo.INSTANCE.getAppVersionName());
		final Pair pair8 = TuplesKt.to(n8, version);
		array[7] = pair8;
		final Map<Integer, String> f = MapsKt.mapOf(array);
		this.aboutEntries = f;
		// The same localized text is looked up again for the summary map, so the made-by row shows
		// it both as its title and as its summary.
		final Integer n9 = R.string.profile_key_preference_made_by_pelvalin;
		final String about_app_made_by_pelvalin2 = L.getString("profile.about.app.made.by.pelvalin");
		final Pair pair9 = TuplesKt.to(n9, about_app_made_by_pelvalin2);
		final Map<Integer, String> e = MapsKt.mapOf(pair9);
		this.madeByEntry = e;
	}
}
