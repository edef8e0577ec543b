/*
 * Builds the "my account" preference screen and wires up its actions. onConfigurationChanged fills
 * in the summaries from the subscribed configuration and the session store: the services list, the
 * account name and the parental-lock state. It also attaches the logout handler and the handler
 * that opens the change-PIN dialog. The dialog reads and trims three PIN fields, checks them
 * locally and only then asks the shared view model to validate. Every outcome is reported to the
 * user as a short toast.
 */
package cz.o2.o2tv.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.Preference;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.viewmodel.ProfileSettingsViewModel;
import cz.o2.o2tv.core.models.Settings;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.dialogs.ProfileDialogs;
import cz.o2.o2tv.fragments2.BaseProfileFragment;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ProfileSettingsFragment extends BaseProfileFragment {
    public final static Factory factory = new Factory(null);
    /**
     * Held only so that clearViews has a cache to empty.
     */
    private HashMap viewCache;

    /**
     * Opens the dialog and handles its button callback. All reporting is done through toasts, and
     * the dialog itself never gets an error state.
     */
    private final void showChangePinDialog(final Context context) {
        String title = L.getString("profile.change.purchase.pin");
        // A missing localized title becomes an empty string, because the dialog factory is given a
        // non-null title.
        ProfileDialogs.INSTANCE.createChangePinDialog(context, getLayoutInflater(), title == null ? "" : title, new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                // Each of the three fields is read the same way: find it in the custom view,
                // confirm it is an EditText, then trim its text.
                View customView = dialog.getCustomView();
                CharSequence currentText = null;
                if (customView != null) {
                    View field = customView.findViewById(R.id.editText_current_pin);
                    EditText editText = field instanceof EditText ? (EditText) field : null;
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            // Trimming means a field holding only spaces counts as empty in the
                            // check below.
                            currentText = StringsKt.trim(text);
                        }
                    }
                }
                // String.valueOf turns a null CharSequence into the four-letter text "null". So a
                // field that cannot be found is not treated as empty.
                String current = String.valueOf(currentText);

                customView = dialog.getCustomView();
                CharSequence newText = null;
                if (customView != null) {
                    View field = customView.findViewById(R.id.editText_new_pin);
                    EditText editText = field instanceof EditText ? (EditText) field : null;
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            newText = StringsKt.trim(text);
                        }
                    }
                }
                String newPin = String.valueOf(newText);

                customView = dialog.getCustomView();
                CharSequence newCheckText = null;
                if (customView != null) {
                    View field = customView.findViewById(R.id.editText_new_pin_check);
                    EditText editText = field instanceof EditText ? (EditText) field : null;
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            newCheckText = StringsKt.trim(text);
                        }
                    }
                }
                // The confirmation is kept as a CharSequence and compared with
                // Intrinsics.areEqual, which uses equals on the String it holds.
                CharSequence newCheck = String.valueOf(newCheckText);

                // All fields are required, the new PIN must be confirmed and have at least 5 characters
                String messageKey = null;
                // For example, current "1111" with new "12345" twice passes every check. New
                // "12345" with check "12346" gets the mismatch message, "1234" twice gets the
                // too-short message, and any blank field gets the mandatory-fields message.
                if (current.length() != 0 && newPin.length() != 0 && newCheck.length() != 0) {
                    // The mismatch check comes first, so two different short PINs report the
                    // mismatch, not the length.
                    if (!Intrinsics.areEqual(newPin, newCheck)) {
                        messageKey = "profile.wrong.not.same.pins.inserted";
                    } else if (newPin.length() < 5) {
                        messageKey = "profile.new.pin.shorter.than.5.characters";
                    } else {
                        // Note the argument order: the new PIN comes first and the current PIN
                        // second. The callback receives true on success, and messageKey stays null
                        // on this path, so only the callback shows a toast.
                        ProfileSettingsFragment.this.getViewModel().validatePin(newPin, current, new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean pinChangeResult) {
                                // The text is chosen from the Boolean result. If the localized
                                // string is missing, no toast is shown.
                                String message = L.getString(pinChangeResult ? "profile.change.purchase.pin.success"
                                        : "profile.change.purchase.pin.failed");
                                if (message != null) {
                                    // Toast duration 0 is Toast.LENGTH_SHORT.
                                    Toast toast = Toast.makeText(ProfileSettingsFragment.this.getActivity(), message, 0);
                                    toast.show();
                                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
                                }
                                return Unit.INSTANCE;
                            }
                        });
                    }
                } else {
                    messageKey = "profile.mandatory.fields.not.inserted";
                }

                // Reached for each local validation failure. A missing localized message means no
                // toast is shown.
                if (messageKey != null) {
                    String message = L.getString(messageKey);
                    if (message != null) {
                        Toast toast = Toast.makeText(ProfileSettingsFragment.this.getActivity(), message, 0);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText…         show()\n        }");
                    }
                }
            }
        }).show();
    }

    @Override
    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onConfigurationChanged(SubscribedConfiguration newConfiguration) {
        if (newConfiguration != null) {
            // The video library service is always listed. The second service is added only when
            // the session reports at least one live channel.
            ArrayList<String> services = CollectionsKt.arrayListOf(new String[]{L.getString("profile.user.service.video.library")});
            Collection liveChannels = UserSessionStore.INSTANCE.getLiveChannels();
            if (liveChannels != null && !liveChannels.isEmpty()) {
                services.add(L.getString("profile.user.service.o2.tv"));
            }

            Preference servicesPreference = this.findPreference(this.getString(R.string.profile_key_list_of_my_services));
            Intrinsics.checkExpressionValueIsNotNull(servicesPreference, "findPreference(getString…key_list_of_my_services))");
            // A limit of -1 means no truncation, so with both services present the summary reads
            // as the two localized names joined by ", ".
            servicesPreference.setSummary(CollectionsKt.joinToString(services, ", ", "", "", -1, "...", null));
        }

        // Asks the view model to reload the subscribed configuration before the account fields are
        // set.
        this.getViewModel().refreshSubscribedConfiguration();
        Preference titlePreference = this.findPreference(this.getString(R.string.profile_key_my_o2_tv));
        Intrinsics.checkExpressionValueIsNotNull(titlePreference, "findPreference(getString…ng.profile_key_my_o2_tv))");
        titlePreference.setTitle(L.getString("profile.my.o2.id.placeholder"));
        Preference accountPreference = this.findPreference(this.getString(R.string.profile_key_my_o2_tv));
        Intrinsics.checkExpressionValueIsNotNull(accountPreference, "findPreference(getString…ng.profile_key_my_o2_tv))");
        String username;
        // The fallback order is username, then e-mail; with neither, or with no configuration at
        // all, the summary shows "-".
        if (newConfiguration == null || (username = newConfiguration.getUsername()) == null) {
            username = newConfiguration != null ? newConfiguration.getEmail() : null;
        }
        accountPreference.setSummary(username == null ? "-" : username);

        // When the setting was never stored, it counts as true, so the lock is shown as on.
        boolean enabled = Settings.INSTANCE.getBoolean(R.string.profile_key_parent_lock, true);
        // Looked up by the parental-lock screen's root key, and skipped when that screen is not in
        // this hierarchy.
        Preference preference = this.findPreference(ProfileSettingsViewModel.SettingsScreen.PARENT_LOCK.getRootKey());
        if (preference != null) {
            String state = enabled ? L.getString("profile.parental.lock.on") : L.getString("profile.parental.lock.off");
            preference.setSummary(state != null ? state : "");
        }

        preference = this.findPreference(this.getString(R.string.profile_key_logout));
        if (preference != null) {
            // The shared listener is stateless, so reusing the same instance across calls is
            // harmless.
            preference.setOnPreferenceClickListener(LogoutClickListener.INSTANCE);
        }

        preference = this.findPreference(this.getString(R.string.profile_key_change_purchase_pin));
        if (preference != null) {
            // Re-attached on each configuration change, and each time it replaces the previous
            // listener.
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference it) {
                    Context context = ProfileSettingsFragment.this.getContext();
                    // Without a context, for example when the fragment is detached, the tap is
                    // swallowed and no dialog appears.
                    if (context != null) {
                        Intrinsics.checkExpressionValueIsNotNull(context, "it");
                        ProfileSettingsFragment.this.showChangePinDialog(context);
                    }

                    // Returns true even when no dialog was shown, so the click always counts as
                    // handled.
                    return true;
                }
            });
        }

    }

    @Override
    public Map<Integer, String> getTitles() {
        return preferenceTitles;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Scoped to this fragment; MY_ACCOUNT is selected before the view model is stored and
        // before the base setup runs.
        ProfileSettingsViewModel viewModel = (ProfileSettingsViewModel) ViewModelProviders.of((Fragment)this).get(ProfileSettingsViewModel.class);
        viewModel.setSelectedScreen(ProfileSettingsViewModel.SettingsScreen.MY_ACCOUNT);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…Type.MY_ACCOUNT\n        }");
        this.setViewModel(viewModel);
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    /**
     * Declared after the methods but still set up when the fragment is constructed, which resolves
     * every localized title once. The key that gets the account-name summary gets a placeholder
     * title here, and onConfigurationChanged sets that same title again.
     */
    private final Map<Integer, String> preferenceTitles = MapsKt.mapOf(TuplesKt.to(R.string.screen_preference_my_account_key, L.getString("profile.my.account")), TuplesKt.to(R.string.profile_key_my_o2_tv, L.getString("profile.my.o2.id.placeholder")), TuplesKt.to(R.string.profile_key_list_of_my_services, L.getString("profile.my.services.list")), TuplesKt.to(R.string.screen_preference_account_info_key, L.getString("profile.account.info")), TuplesKt.to(R.string.screen_preference_parent_lock_key, L.getString("profile.parental.lock")), TuplesKt.to(R.string.screen_preference_device_management_key, L.getString("profile.device.management")), TuplesKt.to(R.string.profile_key_change_purchase_pin, L.getString("profile.change.purchase.pin")), TuplesKt.to(R.string.profile_key_logout, L.getString("login.credentials.logout.button")));


    public final static class Factory {
        private Factory() {
        }

        public final ProfileSettingsFragment create() {
            // Creates the fragment with no arguments bundle.
            return new ProfileSettingsFragment();
        }

        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
