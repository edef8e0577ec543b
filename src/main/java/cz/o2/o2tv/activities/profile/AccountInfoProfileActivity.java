/*
 * Shows AccountInfoFragment inside the profile activity shell. It is reached through the static
 * Companion launcher, whose intent carries no extras.
 */
package cz.o2.o2tv.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.base.ProfileActivity;
import cz.o2.o2tv.profile.AccountInfoFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountInfoProfileActivity extends ProfileActivity {

	/**
	 * Static launcher.
	 */
	public static final class Launcher {
		private Launcher() {
		}

		public final void launch(Activity activity) {
			// A null activity fails here, before the intent is created.
			Intrinsics.checkParameterIsNotNull(activity, "activity");
			Intent intent = new Intent(activity, AccountInfoProfileActivity.class);
			activity.startActivity(intent);
		}

		/**
		 * This constructor just calls the private one; it exists so Companion can be built with a
		 * null marker.
		 */
		public Launcher(DefaultConstructorMarker marker) {
			this();
		}
	}

	public static final AccountInfoProfileActivity.Launcher Companion = new AccountInfoProfileActivity.Launcher((DefaultConstructorMarker) null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state means the fragment manager has already restored the fragment, so it is added
		// only when savedInstanceState is null.
		if (savedInstanceState == null) {
			this.replaceFragment(AccountInfoFragment.Companion.newInstance(), 0, 0, false, false);
		}

	}
}
