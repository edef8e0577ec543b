/*
 * Shows the general settings preference screen: playback on Wi-Fi only, picture-in-picture and
 * notification options. onCreatePreferences obtains the ProfileSettingsViewModel, selects the
 * SETTINGS screen and passes the model to the base fragment before preferences are built. Titles
 * and the single summary come from maps filled in the constructor. The picture-in-picture entry is
 * hidden on API levels below 26.
 */
package cz.o2.o2tv.profile;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel.SettingsScreen;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingsFragment extends BaseProfileFragment {


	static public final SettingsFragment.Factory factory = new SettingsFragment.Factory(null);
	@NotNull
	private final Map<Integer,String> labels;
	@NotNull
	private final Map<Integer, String> descriptions;
	private HashMap viewCache;


	@Override
	public void clearViews() {
		HashMap viewCache = this.viewCache;
		if(viewCache != null) {
			viewCache.clear();
		}

	}

	/**
	 * This screen does not react to configuration updates.
	 */
	@Override public void onConfigurationChanged(@Nullable SubscribedConfiguration configuration) {}

	@Override
	@NotNull
	public Map<Integer, String> getSummaries() {
		return this.descriptions;
	}

	@Override
	@NotNull
	public Map<Integer, String> getTitles() {
		return this.labels;
	}

	@Override
	public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
		ViewModel model = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		ProfileSettingsViewModel vm = (ProfileSettingsViewModel)model;
		// The screen and the model are set before super.onCreatePreferences, so the base
		// implementation sees them when it builds the hierarchy.
		vm.setSelectedScreen(SettingsScreen.SETTINGS);
		super.setViewModel(vm);
		super.onCreatePreferences(savedInstanceState, rootKey);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	@Override
	public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Picture-in-picture is a platform feature from API 26 (Android 8.0), so the preference is
		// shown only on those versions.
		Preference prefPIP = this.findPreference(this.getString(R.string.profile_key_picture_in_picture_mode));
		prefPIP.setVisible(Build.VERSION.SDK_INT >= 26);
	}

	public static final class Factory {
		@NotNull
		public final SettingsFragment create() {
			return new SettingsFragment();
		}

		private Factory() {}

		public Factory(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
			this();
		}
	}

	/**
	 * L.getString runs once per instance here, so titles and the summary reflect the strings
	 * available at construction.
	 */
	public SettingsFragment() {
		Map map = MapsKt.mapOf(TuplesKt.to(R.string.screen_preference_settings_key, L.getString("profile.settings")),
				TuplesKt.to(R.string.profile_key_play_on_wifi_only, L.getString("profile.play.on.wifi.only")),
				TuplesKt.to(R.string.profile_key_picture_in_picture_mode, L.getString("profile.picture.in.picture.mode")),
				TuplesKt.to(R.string.preference_category_notifications_key, L.getString("profile.notifications")),
				TuplesKt.to(R.string.profile_key_notifications_marketing_announcements, L.getString("profile.marketing.announcements")),
				TuplesKt.to(R.string.preference_category_notifications_program_announcements_key, L.getString("profile.notifications.program.announcements")),
				TuplesKt.to(R.string.profile_key_notifications_programs_want_to_watch, L.getString("profile.notifications.programs.want.to.watch")),
				TuplesKt.to(R.string.profile_key_notifications_records_expire_soon, L.getString("profile.notifications.records.expire.soon")),
				TuplesKt.to(R.string.profile_key_notifications_purchased_movies_expire_soon, L.getString("profile.notifications.purchased.movies.expire.soon")));
		this.labels = map;
		map = MapsKt.mapOf(TuplesKt.to(R.string.profile_key_play_on_wifi_only, L.getString("profile.play.on.wifi.only.description")));
		this.descriptions = map;
	}
}
