/*
 * Shows the profile root fragment and optionally acts on a deeplink passed in as a serializable
 * extra. The launcher stores the deeplink under "deeplink". onCreate reads it back on every
 * creation and hands it to handleDeeplink. handleDeeplink opens device management only for one
 * exact https path and only when a user session is logged in; any other deeplink is ignored.
 */
package cz.o2.o2tv.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.base.ProfileActivity;
import cz.o2.o2tv.core.models.Deeplink;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.profile.ProfileRootFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.Serializable;

public final class MainProfileActivity extends ProfileActivity {

	/**
	 * Static launcher.
	 */
	public static final class Launcher {
		private Launcher() {
		}

		/**
		 * When bit 2 of mask is set, the deeplink argument is dropped and null is used. Other bits
		 * and marker have no effect.
		 */
		public static void launch$default(MainProfileActivity.Launcher launcher, Activity activity, Deeplink deeplink, int mask, Object marker) {
			if ((mask & 2) != 0) {
				deeplink = (Deeplink) null;
			}

			launcher.launch(activity, deeplink);
		}

		public final void launch(Activity activity, Deeplink deeplink) {
			Intrinsics.checkParameterIsNotNull(activity, "activity");
			Intent intent = new Intent(activity, MainProfileActivity.class);
			// With no deeplink, no extra is added, and onCreate then finds null and skips
			// handleDeeplink.
			if (deeplink != null) {
				intent.putExtra("deeplink", deeplink);
			}

			activity.startActivity(intent);
		}

		public Launcher(DefaultConstructorMarker marker) {
			this();
		}
	}

	public static final MainProfileActivity.Launcher Companion = new MainProfileActivity.Launcher((DefaultConstructorMarker)null);

	private final void handleDeeplink(Deeplink deeplink) {
		// Deeplinks with any scheme other than "https" are ignored.
		if (Intrinsics.areEqual(deeplink.getScheme(), "https")) {
			String urlPath = deeplink.getPath();
			// Appends a trailing slash so both path forms match the same pattern. For example,
			// "/sprava-zarizeni" becomes "/sprava-zarizeni/" and matches, while
			// "/sprava-zarizeni/x" becomes "/sprava-zarizeni/x/" and does not.
			if (!StringsKt.endsWith(deeplink.getPath(), "/", false)) {
				urlPath = deeplink.getPath() + "/";
			}

			// The pattern is anchored at both ends, so the whole path must equal it. When no user
			// is logged in, nothing is opened.
			if (UserSessionStore.INSTANCE.isLoggedIn() && (new Regex("^\\/sprava-zarizeni\\/$")).matches(urlPath)) {
				DeviceManagementActivity.Companion.start(this);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			this.replaceFragment(ProfileRootFragment.Companion.newInstance(), 0, 0, false, false);
		}

		// The extra is read on every onCreate, including after recreation, because getIntent
		// returns the same intent. The deeplink is therefore handled again then.
		Serializable serializableExtra = this.getIntent().getSerializableExtra("deeplink");
		// An extra of any other type is treated as if it were missing.
		Deeplink deeplink = (Deeplink)(serializableExtra instanceof Deeplink ? serializableExtra : null);
		if (deeplink != null) {
			this.handleDeeplink(deeplink);
		}

	}
}
