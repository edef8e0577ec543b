/*
 * Shows the parental-lock preference screen and lets the user change the parental PIN through a
 * dialog. onCreatePreferences obtains the ProfileSettingsViewModel, marks the PARENT_LOCK screen
 * as selected and hands the model to the base fragment before the base builds the preferences.
 * onConfigurationChanged attaches a click listener to the change-PIN preference. A click opens a
 * dialog whose callback reads and validates three PIN fields. It then either shows a localized
 * error toast or asks the view model to change the PIN and toasts the outcome.
 */
package cz.o2.o2tv.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel.SettingsScreen;
import cz.o2.o2tv.dialogs.ProfileDialogs;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParentLockFragment extends BaseProfileFragment {

	public static final Factory factory = new Factory(null);
	/**
	 * Maps preference-key resource IDs to localized titles and is returned as is from getTitles.
	 * The strings are looked up once, when the fragment instance is constructed.
	 */
	@NotNull
	private final Map<Integer, String> labels = MapsKt.mapOf(TuplesKt.to(Integer.valueOf(R.string.screen_preference_parent_lock_key), L.getString("profile.parental.lock")),
			TuplesKt.to(Integer.valueOf(R.string.profile_key_parent_lock), L.getString("profile.parent.lock.state")),
			TuplesKt.to(Integer.valueOf(R.string.profile_key_hide_adult_content), L.getString("profile.hide.adult.content")),
			TuplesKt.to(Integer.valueOf(R.string.profile_key_change_pin), L.getString("profile.change.pin")));
	private HashMap viewCache;

	@Override
	public void clearViews() {
		HashMap viewCache = this.viewCache;
		if (viewCache != null) {
			viewCache.clear();
		}
	}

	@Override
	public void onConfigurationChanged(final SubscribedConfiguration configuration) {
		// The listener is attached again on each configuration, replacing the previous one. If the
		// preference is not in the hierarchy, nothing is wired.
		Preference changePIN = this.findPreference(getString(R.string.profile_key_change_pin));
		if (changePIN != null) {
			changePIN.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public final boolean onPreferenceClick(@NotNull Preference it) {
					Context context = ParentLockFragment.this.getContext();
					if (context != null) {
						ParentLockFragment.this.openChangePinDialog(context);
					}

					// Returns true to mark the click as handled, even when there is no context and
					// no dialog opens.
					return true;
				}
			});
		}

	}

	private final void openChangePinDialog(Context context) {
		ProfileDialogs dialogs = ProfileDialogs.INSTANCE;
		LayoutInflater inflater = this.getLayoutInflater();
		String title = L.getString("profile.change.parental.pin");
		// L.getString can return null, so a missing translation gives an empty title instead of a
		// null one.
		if (title == null) {
			title = "";
		}

		dialogs.createChangePinDialog(context, inflater, title, new MaterialDialog.SingleButtonCallback() {
			@Override
			public final void onClick(@NotNull final MaterialDialog dialog, DialogAction action) {
				// Each PIN field is read from the dialog's custom view and trimmed
				View customView = dialog.getCustomView();
				// Holds a localization key, not display text. It stays null when the PIN-change
				// request is sent.
				String error = null;
				CharSequence currentPinText = null;
				if (customView != null) {
					View view = customView.findViewById(R.id.editText_current_pin);
					EditText editText = (EditText)(view instanceof EditText ? view : null);
					if (editText != null) {
						Editable text = editText.getText();
						if (text != null) {
							// Trimming means input made only of whitespace counts as empty in the
							// check below.
							currentPinText = StringsKt.trim(text);
						}
					}
				}

				final String currentPin = String.valueOf(currentPinText);
				customView = dialog.getCustomView();
				CharSequence newPinText = null;
				if (customView != null) {
					View view = customView.findViewById(R.id.editText_new_pin);
					EditText editText = (EditText)(view instanceof EditText ? view : null);
					if (editText != null) {
						Editable text = editText.getText();
						if (text != null) {
							newPinText = StringsKt.trim(text);
						}
					}
				}

				final String newPin = String.valueOf(newPinText);
				customView = dialog.getCustomView();
				CharSequence newPinCheckText = null;
				if (customView != null) {
					View view = customView.findViewById(R.id.editText_new_pin_check);
					EditText editText = (EditText)(view instanceof EditText ? view : null);
					if (editText != null) {
						Editable text = editText.getText();
						if (text != null) {
							newPinCheckText = StringsKt.trim(text);
						}
					}
				}

				String newPinCheck = String.valueOf(newPinCheckText);
				// Checks run in order: all three fields non-empty, then the two new entries equal,
				// then the new PIN at least 5 characters. For example, current "1234" with new
				// "123" typed twice passes the first two checks and fails the length check, giving
				// the too-short key.
				if (currentPin.length() != 0 && newPin.length() != 0 && newPinCheck.length() != 0) {
					if (!Intrinsics.areEqual(newPin, newPinCheck)) {
						error = "profile.wrong.not.same.pins.inserted";
					} else if (newPin.length() < 5) {
						error = "profile.new.pin.shorter.than.5.characters";
					} else {
						// Note the argument order: the new PIN comes first, the current PIN
						// second. The callback receives a Boolean that selects the success or the
						// failure message.
						ParentLockFragment.this.getViewModel().changePin(newPin, currentPin, new Function1<Boolean, Unit>() {
							public final void showResult(boolean success) {
								String message = L.getString(success ? "profile.change.parental.pin.success" : "profile.change.parental.pin.failed");
								if (message != null) {
									FragmentActivity activity = ParentLockFragment.this.getActivity();
									// Duration 0 is Toast.LENGTH_SHORT. A missing translation
									// skips the toast entirely.
									Toast toast = android.widget.Toast.makeText(activity, message, 0);
									toast.show();
								}

							}

							@Override
							public Unit invoke(Boolean result) {
								this.showResult(result.booleanValue());
								return Unit.INSTANCE;
							}
						});
					}
				} else {
					error = "profile.mandatory.fields.not.inserted";
				}

				// Only validation failures reach this toast. The outcome of a sent request is
				// toasted from the view-model callback instead.
				if (error != null) {
					String message = L.getString(error);
					if (message != null) {
						FragmentActivity activity = ParentLockFragment.this.getActivity();
						Toast toast = android.widget.Toast.makeText(activity, message, 0);
						toast.show();
					}
				}

			}
		}).show();
	}

	@Override
	@NotNull
	public Map<Integer, String> getTitles() {
		return this.labels;
	}

	@Override
	public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
		// The screen selection and the view model are set before super.onCreatePreferences runs,
		// so the base implementation can already use them.
		ViewModel model = ViewModelProviders.of(this).get(ProfileSettingsViewModel.class);
		ProfileSettingsViewModel vm = (ProfileSettingsViewModel)model;
		vm.setSelectedScreen(SettingsScreen.PARENT_LOCK);
		super.setViewModel(vm);
		super.onCreatePreferences(savedInstanceState, rootKey);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the cache after the view is destroyed keeps view references from outliving it.
		this.clearViews();
	}

	/**
	 * Creates new fragments. The constructor taking a DefaultConstructorMarker only delegates to
	 * the private one.
	 */
	public static final class Factory {
		@NotNull
		public final ParentLockFragment create() {
			return new ParentLockFragment();
		}
		private Factory() {
		}

		public Factory(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
