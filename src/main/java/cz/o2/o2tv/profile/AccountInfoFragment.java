/*
 * Fills the account-info settings screen with data from the delivered configuration and the
 * session store. The constructor maps six preference keys to localized titles, which getTitles
 * exposes. onCreatePreferences marks the ProfileSettingsViewModel as ACCOUNT_INFO before the base
 * class builds the preferences. onConfigurationChanged writes the first and last name from the
 * configuration's address and the username from UserSessionStore, and wires the cancel-service row
 * to a web view. It reveals a my-services row with an external link only when the session reports
 * at least one credit card.
 */
package cz.o2.o2tv.profile;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.Address;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.config.AppPreferences.ProfileUrls;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.fragments2.BaseProfileFragment;
import cz.o2.o2tv.utils.UrlOpener;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

public final class AccountInfoFragment extends BaseProfileFragment {
	public static final Companion Companion = new Companion(null);

	private HashMap viewCache;

	/**
	 * Key resource id to localized title, fixed at construction and returned by getTitles.
	 */
	private final Map<Integer, String> accountEntries;

	public static final class Companion {
		private Companion() {
		}

		public Companion(final DefaultConstructorMarker marker) {
			this();
		}

		public AccountInfoFragment newInstance() {
			return new AccountInfoFragment();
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
		// The name rows are only touched when a configuration is delivered. With null they keep
		// their previous summaries, while the account row and the listeners are still set up.
		if (subscribedConfiguration != null) {
			final String string = this.getString(R.string.profile_key_first_name);
			final Preference preference = this.findPreference(string);
			final Address address = subscribedConfiguration.getAddress();
			String firstName = null;
			// A missing address leaves the name null, which leaves the row with no summary.
			if (address != null) {
				firstName = address.getFirstName();
			}
			preference.setSummary((CharSequence) firstName);
			final String string2 = this.getString(R.string.profile_key_last_name);
			final Preference preference2 = this.findPreference(string2);
			final Address address2 = subscribedConfiguration.getAddress();
			String lastName = null;
			if (address2 != null) {
				lastName = address2.getLastName();
			}
			preference2.setSummary((CharSequence) lastName);
		}
		final String string3 = this.getString(R.string.profile_key_account);
		final Preference preference3 = this.findPreference(string3);
		// The username is read from the session store rather than from the argument, so it can
		// appear even when the argument is null. A missing configuration or username yields an
		// empty summary instead of null.
		final SubscribedConfiguration subscribedConfiguration2 = UserSessionStore.INSTANCE.getSubscribedConfiguration();
		String username = "";
		if (subscribedConfiguration2 != null) {
			final String username2 = subscribedConfiguration2.getUsername();
			if (username2 != null) {
				username = username2;
			}
		}
		preference3.setSummary((CharSequence) username);
		final String string4 = this.getString(R.string.profile_key_cancel_service);
		final Preference preference4 = this.findPreference(string4);
		preference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final String cancelService = L.getString("profile.cancel.service");
				// Without a localized title the click does nothing, but it is still reported as
				// handled.
				if (cancelService != null) {
					final AccountInfoFragment instance = AccountInfoFragment.this;
					final String cancelServiceUrl = ProfileUrls.INSTANCE.getCancelServiceUrl();
					instance.openWebView(cancelService, cancelServiceUrl);
				}
				return true;
			}
		});
		// With zero cards nothing is attached and the row's current visibility is left untouched.
		// A count such as 2 makes it visible and clickable.
		if (UserSessionStore.INSTANCE.getCreditCardsNumber() > 0) {
			final String string5 = this.getString(R.string.profile_key_my_services);
			final Preference preference5 = this.findPreference(string5);
			preference5.setVisible(true);
			final String string6 = this.getString(R.string.profile_key_my_services);
			final Preference preference6 = this.findPreference(string6);
			preference6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					final String myServices = L.getString("profile.account.info.my.services");
					// The localized label only gates the action and is not passed on. The URL
					// opens through openUrl instead of the in-app web view.
					if (myServices != null) {
						UrlOpener instance = UrlOpener.INSTANCE;
						final Context requireContext = AccountInfoFragment.this.requireContext();
						final String myServicesUrl = ProfileUrls.INSTANCE.getMyServicesUrl();
						instance.openUrl(requireContext, myServicesUrl);
					}
					return true;
				}
			});
		}
	}

	@Override
	public Map<Integer, String> getTitles() {
		return this.accountEntries;
	}

	@Override
	public void onCreatePreferences(final Bundle bundle, final String s) {
		final ViewModel viewModel = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		final ProfileSettingsViewModel profileSettingsViewModel = (ProfileSettingsViewModel) viewModel;
		final ProfileSettingsViewModel.SettingsScreen account_INFO = ProfileSettingsViewModel.SettingsScreen.ACCOUNT_INFO;
		// The screen is selected before super.onCreatePreferences, so the base class builds the
		// preferences with ACCOUNT_INFO already set.
		profileSettingsViewModel.setSelectedScreen(account_INFO);
		this.setViewModel(profileSettingsViewModel);
		super.onCreatePreferences(bundle, s);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	public AccountInfoFragment() {
		// Six pairs become the title map. Titles are resolved now, so a later language change is
		// not reflected until the fragment is recreated.
		final Pair[] array = new Pair[6];
		final Integer n = R.string.screen_preference_account_info_key;
		final String account_info = L.getString("profile.account.info");
		final Pair pair = TuplesKt.to(n, account_info);
		array[0] = pair;
		final Integer n2 = R.string.profile_key_account;
		final String account_name = L.getString("profile.account.name");
		final Pair pair2 = TuplesKt.to(n2, account_name);
		array[1] = pair2;
		final Integer n3 = R.string.profile_key_first_name;
		final String user_first_name = L.getString("profile.user.first.name");
		final Pair pair3 = TuplesKt.to(n3, user_first_name);
		array[2] = pair3;
		final Integer n4 = R.string.profile_key_last_name;
		final String user_last_name = L.getString("profile.user.last.name");
		final Pair pair4 = TuplesKt.to(n4, user_last_name);
		array[3] = pair4;
		final Integer n5 = R.string.profile_key_cancel_service;
		final String cancel_service = L.getString("profile.cancel.service");
		final Pair pair5 = TuplesKt.to(n5, cancel_service);
		array[4] = pair5;
		final Integer n6 = R.string.profile_key_my_services;
		final String account_info_my_services = L.getString("profile.account.info.my.services");
		final Pair pair6 = TuplesKt.to(n6, account_info_my_services);
		array[5] = pair6;
		final Map<Integer, String> f = MapsKt.mapOf(array);
		this.accountEntries = f;
	}
}
