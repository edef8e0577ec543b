/*
 * Shows NotificationListFragment inside the profile activity shell. It has no launcher of its own.
 */
package cz.o2.o2tv.activities.profile;

import android.os.Bundle;

import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.base.ProfileActivity;
import cz.o2.o2tv.profile.NotificationListFragment;

public final class NotificationActivity extends ProfileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only when there is no saved state to restore.
		if (savedInstanceState == null) {
			this.replaceFragment(NotificationListFragment.factory.create(), 0, 0, false, false);
		}

	}
}
