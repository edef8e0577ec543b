/*
 * Shows a WebViewFragment built from a title and URL passed as intent extras, and sends back
 * presses to that fragment first. The launcher writes both extras under the keys that onCreate
 * reads back. On first creation, onCreate throws a NullPointerException if either extra is
 * missing, so starting the activity without those extras fails.
 */
package cz.o2.o2tv.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.base.ProfileActivity;
import cz.o2.o2tv.profile.WebViewFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Used to display web view content.
 */
public final class WebViewActivity extends ProfileActivity {

	/**
	 * Static launcher.
	 */
	public static final class Launcher {
		private Launcher() {

		}

		/**
		 * All three arguments must be non-null, or the launcher throws before starting anything.
		 * The two extra keys must stay identical to those read in onCreate.
		 */
		public final void launch(Activity activity, String activityTitle, String url) {
			Intrinsics.checkParameterIsNotNull(activity, "activity");
			Intrinsics.checkParameterIsNotNull(activityTitle, "activityTitle");
			Intrinsics.checkParameterIsNotNull(url, "url");
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("web_view_url_extra", url);
			intent.putExtra("web_view_title_extra", activityTitle);
			activity.startActivity(intent);
		}

		public Launcher(DefaultConstructorMarker marker) {
			this();
		}
	}

	public static final WebViewActivity.Launcher Companion = new WebViewActivity.Launcher(null);

	/**
	 * When not forced and the container holds a WebViewFragment, the press goes to handleBack and
	 * stops there. When forced, or when the container holds another fragment or none, the default
	 * back handling runs.
	 */
	public final void handleBackPress(boolean force) {
		if (!force) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
			WebViewFragment webViewFragment = (WebViewFragment)(currentFragment instanceof WebViewFragment ? currentFragment : null);
			if (webViewFragment != null)
			{
				webViewFragment.handleBack();
				return;
			}
		}
		// Calls super rather than onBackPressed, because the override would route straight back
		// into this method.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		handleBackPress(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read only on first creation. After recreation, the restored fragment is kept
		// and the extras are not checked again.
		if (savedInstanceState == null) {
			WebViewFragment.Factory factory = WebViewFragment.factory;
			String extra = this.getIntent().getStringExtra("web_view_title_extra");
			if (extra == null) {
				// A missing title extra ends onCreate with a NullPointerException, so this
				// activity needs both extras to start.
				Intrinsics.throwNpe();
			}

			Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(EXTRA_WEB_VIEW_TITLE)!!");
			String title = extra;
			extra = this.getIntent().getStringExtra("web_view_url_extra");
			if (extra == null) {
				Intrinsics.throwNpe();
			}

			Intrinsics.checkExpressionValueIsNotNull(extra, "intent.getStringExtra(EXTRA_WEB_VIEW_URL)!!");
			// The title and URL read above become the fragment's only inputs, in that order.
			this.replaceFragment(factory.newInstance(title, extra), 0, 0, false, false);
		}
	}
}
