/*
 * Shows a web page inside a toolbar fragment, taking the title and URL from its arguments.
 * onViewCreated enables JavaScript and DOM storage, installs a progress-reporting client, and then
 * either restores saved page state or loads the URL with extra headers. URLs the client passes to
 * phoneCallHandler are dialled at once when the call permission is held. Otherwise the permission
 * is requested and the URL waits in pendingUrl until onRequestPermissionsResult. handleBack walks
 * the page history before handing the back press to the hosting activity.
 */
package cz.o2.o2tv.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.profile.WebViewActivity;
import cz.o2.o2tv.fragments2.BaseToolbarFragment;
import cz.o2.o2tv.views.ProgressWebViewClient;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import org.jetbrains.anko.BundleKt;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebViewFragment extends BaseToolbarFragment {

	public static final Factory factory = new Factory(null);
	/**
	 * Holds the URL waiting on a call-permission request. It is set when permission is requested
	 * and cleared once permission is granted.
	 */
	private String pendingUrl;
	private final Function1<String, Unit> phoneCallHandler = new Function1<String, Unit>() {
		@Override
		public Unit invoke(String url) {
			this.handleUrl(url);
			return Unit.INSTANCE;
		}

		public final void handleUrl(@NotNull String url) {
			Context context = WebViewFragment.this.getContext();
			if (context != null) {
				boolean granted = false;
				if (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
					granted = true;
				}

				if (granted) {
					WebViewFragment.this.dialNumber(url);
				} else {
					// Request code 30 is matched in onRequestPermissionsResult. The result arrives
					// later through that callback, so the URL can be stored after the request is
					// issued.
					WebViewFragment.this.requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 30);
					WebViewFragment.this.pendingUrl = url;
				}
			}

		}
	};
	private final Map<String, String> extraHeaders = MapsKt.mapOf(TuplesKt.to("Authorization", "Basic "));
	private HashMap viewCache;

	@Override
	public void clearViews() {
		HashMap viewCache = this.viewCache;
		if(viewCache != null) {
			viewCache.clear();
		}

	}

	@Override
	@NotNull
	protected String getTitle() {
		Bundle arguments = this.getArguments();
		// An explicit title argument wins. Otherwise the localized default is used, or an empty
		// string when that is missing.
		String title = arguments != null ? arguments.getString("title") : null;
		String result;
		if(title != null) {
			result = title;
		} else {
			String defaultTitle = L.getString("profile.title");
			result = defaultTitle != null ? defaultTitle : "";
		}

		return result;
	}

	private final WebViewClient createWebViewClient() {
		MaterialProgressBar progressBar = (MaterialProgressBar)this.findViewCached(R.id.progressBar_loading);
		// The client gets the progress bar to report loading and the phone handler for call URLs.
		return new ProgressWebViewClient(progressBar, this.phoneCallHandler);
	}

	private final void dialNumber(String url) {
		try {
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			// A failure to start it, such as no app handling the intent, is only logged.
			Intent intent = new Intent("android.intent.action.DIAL");
			intent.setData(Uri.parse(url));
			this.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Memoizes findViewById results by ID. While the fragment has no view it returns null without
	 * caching. A lookup that finds nothing stores null, so the next call searches again.
	 */
	public View findViewCached(int id) {
		if(this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View)this.viewCache.get(id);
		if(view == null) {
			View root = this.getView();
			if(root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_web_view, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Context context = this.getContext();
		if(context != null) {
			boolean granted = false;
			// The permission state is re-checked instead of reading grantResults. Any other
			// request code is treated like a denial and shows the toast.
			if(requestCode == 30 && ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}

			if(granted) {
				String url = this.pendingUrl;
				if(url != null) {
					this.dialNumber(url);
				}

				// Cleared so a later grant does not dial the same number again.
				this.pendingUrl = null;
			} else {
				String message = L.getString("mandatory.permission.not.granted");
				if(message != null) {
					Context toastContext = this.requireContext();
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast toast = Toast.makeText(toastContext, message, 0);
					toast.show();
				}
			}
		}

	}

	@Override
	public void onSaveInstanceState(@NotNull Bundle outState) {
		// The page state goes into the bundle that onViewCreated later receives, which lets a
		// recreated fragment restore its history instead of reloading.
		WebView webView = (WebView)this.findViewCached(R.id.web_view_content);
		if(webView != null) {
			webView.saveState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	@SuppressLint({"SetJavaScriptEnabled"})
	public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebSettings settings = ((WebView)this.findViewCached(R.id.web_view_content)).getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		WebView webView = (WebView)this.findViewCached(R.id.web_view_content);
		// The client is installed before any restore or load, so progress and phone handling apply
		// from the first page.
		webView.setWebViewClient(this.createWebViewClient());
		// A fresh start loads the URL from the arguments with the extra headers. A recreated
		// fragment restores the saved page state instead of reloading when that state exists.
		if(savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			Bundle arguments = this.getArguments();
			if(arguments != null) {
				String url = arguments.getString("url");
				if(url != null) {
					((WebView)this.findViewCached(R.id.web_view_content)).loadUrl(url, this.extraHeaders);
				}
			}
		}

	}

	/**
	 * Goes back in the page history when possible. Otherwise it passes the back press on only when
	 * the host is a WebViewActivity; with any other host it does nothing.
	 */
	public final void handleBack() {
		if(((WebView)this.findViewCached(R.id.web_view_content)).canGoBack()) {
			((WebView)this.findViewCached(R.id.web_view_content)).goBack();
		} else {
			FragmentActivity activity = this.getActivity();
			WebViewActivity webViewActivity = (WebViewActivity)(!(activity instanceof WebViewActivity) ? null : activity);
			if(webViewActivity != null) {
				webViewActivity.handleBackPress(true);
			}

		}
	}

	public static final class Factory {
		/**
		 * The arguments carry the title and URL under the keys that getTitle and onViewCreated
		 * read back.
		 */
		public final Fragment newInstance(final @NotNull String fragmentTitle, final @NotNull String url) {
			Fragment fragment = new WebViewFragment();
			Bundle bundle = BundleKt.bundleOf(TuplesKt.to("title", fragmentTitle), TuplesKt.to("url", url));
			fragment.setArguments(bundle);
			return fragment;
		}

		private Factory() {}

		public Factory(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
			this();
		}
	}

}
