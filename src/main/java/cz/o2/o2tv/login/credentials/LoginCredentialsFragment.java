/*
 * Shows the login form for username and password inside a LoginActivity and binds it to a
 * LoginViewModel shared with that activity. onCreate fetches the activity-scoped view model,
 * onViewCreated subscribes to its field-error and navigation LiveData, onStart and onStop attach
 * and detach text watchers and click listeners, and onDestroyView drops those observers and the
 * view cache. Views are looked up through findCachedView, whose map must be cleared whenever the
 * view hierarchy is destroyed. A locale listener rewrites hints and button texts when the language
 * changes, and onResume caps the input widths on wide displays.
 */
package cz.o2.o2tv.login.credentials;

import org.jetbrains.anko.DimensionsKt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.login.LoginActivity;
import cz.o2.o2tv.fragments2.BaseFragment;
import cz.o2.o2tv.utils.UrlOpener;
import cz.o2.o2tv.core.viewmodels.LoginViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

public final class LoginCredentialsFragment extends BaseFragment {
    /**
     * Shared entry point for creating instances; the constructor argument carries nothing and is
     * only passed as null.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Set in onCreate from the activity's ViewModelProviders store, so every fragment of the same
     * activity sees one instance; it stays null if no activity was present, and each later use
     * then throws UninitializedPropertyAccessException.
     */
    private LoginViewModel viewModel;
    /**
     * Lazily created map from view id to View, used by findCachedView; clearViews empties it but
     * keeps the map itself.
     */
    private HashMap viewCache;
    // Re-applies the localized texts when the language changes
    private Listener localeListener = new Listener() {
        @Override
        public final void onChanged(String str, boolean z) {
            // The base listener runs first so whatever BaseFragment localizes is updated before
            // this fragment's own hints and button labels; each lookup below fails the not-null
            // check if the view no longer exists.
            LoginCredentialsFragment.super.getListener().onChanged(str, z);
            TextInputLayout usernameInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(R.id.inputLayout_username);
            Intrinsics.checkExpressionValueIsNotNull(usernameInput, "inputLayout_username");
            usernameInput.setHint(L.getString("login.credentials.username.hint"));
            TextInputLayout passwordInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(R.id.inputLayout_password);
            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputLayout_password");
            passwordInput.setHint(L.getString("login.credentials.password.hint"));
            Button buttonLogin = (Button) LoginCredentialsFragment.this.findCachedView(R.id.button_login);
            Intrinsics.checkExpressionValueIsNotNull(buttonLogin, "button_login");
            buttonLogin.setText(L.getString("login.credentials.login.button"));
            Button buttonPasswordRecovery = (Button) LoginCredentialsFragment.this.findCachedView(R.id.button_passwordRecovery);
            Intrinsics.checkExpressionValueIsNotNull(buttonPasswordRecovery, "button_passwordRecovery");
            buttonPasswordRecovery.setText(L.getString("login.credentials.password.recovery.button"));
            Button buttonOrderO2Tv = (Button) LoginCredentialsFragment.this.findCachedView(R.id.button_orderO2Tv);
            Intrinsics.checkExpressionValueIsNotNull(buttonOrderO2Tv, "button_orderO2Tv");
            buttonOrderO2Tv.setText(L.getString("login.credentials.order.o2.tv.button"));
        }
    };

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call returns a new fragment with an empty arguments bundle attached.
         */
        public final Fragment create() {
            Fragment loginCredentialsFragment = new LoginCredentialsFragment();
            loginCredentialsFragment.setArguments(new Bundle());
            return loginCredentialsFragment;
        }
    }

    @Override
    protected String getTitle() {
        return L.getString("login.credentials.title");
    }

    @Override
    public Listener getListener() {
        return this.localeListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than LoginActivity is rejected at attach time, before onCreate asks that
        // activity for the shared view model.
        if (!(context instanceof LoginActivity)) {
            throw new IllegalStateException(new StringBuilder().append("Parent activity must be ").append("javaClass").toString());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping to the activity rather than the fragment lets the login state outlive this
            // fragment being replaced or recreated while the activity lives.
            ViewModel viewModel = ViewModelProviders.of(activity).get(LoginViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(ac…ginViewModel::class.java)");
            this.viewModel = (LoginViewModel) viewModel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_login_credentials, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Observers are registered once per view creation and removed again in onDestroyView, so a
        // recreated view does not stack duplicate observers.
        observeFieldErrors();
        observeMessages();
    }

    @Override
    public void onResume() {
        WindowManager windowManager;
        Display display;
        super.onResume();
        // If no display can be reached, the metrics keep their defaults, widthPixels is 0 and the
        // width cap below never applies.
        DisplayMetrics metrics = new DisplayMetrics();
        Activity it = getActivity();
        if (!(it == null || (windowManager = it.getWindowManager()) == null || (display = windowManager.getDefaultDisplay()) == null)) {
            display.getMetrics(metrics);
        }
        // Example: with a max width resolving to 600 px on a 1080 px wide display, both input
        // layouts are set to 600 px wide; on a 480 px display they keep the width from the layout.
        int maxWidth = DimensionsKt.dimen(getActivity(), R.dimen.login_credential_fields_max_width);
        int intrinsicWidth = metrics.widthPixels;
        if (intrinsicWidth > maxWidth) {
            TextInputLayout usernameInput = (TextInputLayout) findCachedView(R.id.inputLayout_username);
            Intrinsics.checkExpressionValueIsNotNull(usernameInput, "inputLayout_username");
            usernameInput.getLayoutParams();
            usernameInput = (TextInputLayout) findCachedView(R.id.inputLayout_username);
            Intrinsics.checkExpressionValueIsNotNull(usernameInput, "inputLayout_username");
            usernameInput.getLayoutParams().width = maxWidth;
            TextInputLayout passwordInput = (TextInputLayout) findCachedView(R.id.inputLayout_password);
            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputLayout_password");
            passwordInput.getLayoutParams();
            passwordInput = (TextInputLayout) findCachedView(R.id.inputLayout_password);
            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputLayout_password");
            passwordInput.getLayoutParams().width = maxWidth;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is mirrored in onStop; without that removal each start would add the
        // same watcher to the EditText again, and it would then be called several times per edit.
        TextInputEditText editText = (TextInputEditText) findCachedView(R.id.editText_username);
        LoginViewModel loginViewModel = this.viewModel;
        if (loginViewModel != null) {
            editText.addTextChangedListener(loginViewModel.getUsernameWatcher());
            TextInputEditText editText2 = (TextInputEditText) findCachedView(R.id.editText_password);
            LoginViewModel loginViewModel2 = this.viewModel;
            if (loginViewModel2 != null) {
                editText2.addTextChangedListener(loginViewModel2.getPasswordWatcher());
                // Click handlers for all three buttons come from the view model, so the fragment
                // holds no login logic of its own.
                Button button = (Button) findCachedView(R.id.button_login);
                loginViewModel2 = this.viewModel;
                if (loginViewModel2 != null) {
                    button.setOnClickListener(loginViewModel2.getLoginClickListener());
                    Button buttonPasswordRecovery = (Button) findCachedView(R.id.button_passwordRecovery);
                    loginViewModel2 = this.viewModel;
                    if (loginViewModel2 != null) {
                        buttonPasswordRecovery.setOnClickListener(loginViewModel2.getSignUpClickListener());
                        Button buttonOrderO2Tv = (Button) findCachedView(R.id.button_orderO2Tv);
                        loginViewModel2 = this.viewModel;
                        if (loginViewModel2 != null) {
                            buttonOrderO2Tv.setOnClickListener(loginViewModel2.getBackClickListener());
                            TextInputEditText textInputEditText = (TextInputEditText) findCachedView(R.id.editText_username);
                            loginViewModel2 = this.viewModel;
                            if (loginViewModel2 != null) {
                                // On every start the username is restored from the view model
                                // while the password field is emptied, so only the password has to
                                // be typed again.
                                textInputEditText.setText(loginViewModel2.getUsernameValue());
                                ((TextInputEditText) findCachedView(R.id.editText_password)).setText("");
                                return;
                            }
                            // Each branch with a null view model ends in an
                            // UninitializedPropertyAccessException; the throw null after it is
                            // never reached.
                            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        throw null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart: the same watcher instances are removed and the three button click
        // listeners are cleared, so a stopped fragment forwards no input.
        TextInputEditText editText = (TextInputEditText) findCachedView(R.id.editText_username);
        LoginViewModel loginViewModel = this.viewModel;
        if (loginViewModel != null) {
            editText.removeTextChangedListener(loginViewModel.getUsernameWatcher());
            TextInputEditText editText2 = (TextInputEditText) findCachedView(R.id.editText_password);
            LoginViewModel loginViewModel2 = this.viewModel;
            if (loginViewModel2 != null) {
                editText2.removeTextChangedListener(loginViewModel2.getPasswordWatcher());
                ((Button) findCachedView(R.id.button_login)).setOnClickListener(null);
                ((Button) findCachedView(R.id.button_passwordRecovery)).setOnClickListener(null);
                ((Button) findCachedView(R.id.button_orderO2Tv)).setOnClickListener(null);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginViewModel loginViewModel = this.viewModel;
        if (loginViewModel != null) {
            // These observers were registered with the fragment as owner, which outlives its view,
            // so they are removed explicitly here before the cached views are dropped.
            loginViewModel.getUsernameError().removeObservers(this);
            loginViewModel = this.viewModel;
            if (loginViewModel != null) {
                loginViewModel.getPasswordError().removeObservers(this);
                loginViewModel = this.viewModel;
                if (loginViewModel != null) {
                    loginViewModel.getNavigationEvent().removeObservers(this);
                    // Clearing the cache matters because the views it holds belong to the
                    // hierarchy being destroyed; otherwise a later findCachedView would return
                    // stale views.
                    clearViews();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        throw null;
    }

    private final void observeFieldErrors() {
        LoginViewModel loginViewModel = this.viewModel;
        if (loginViewModel != null) {
            loginViewModel.getUsernameError().observe(this, new Observer<LoginViewModel.InputError>() {
                @Override
                public final void onChanged(LoginViewModel.InputError error) {
                    TextInputLayout usernameInput;
                    boolean errorEnabled;
                    // Only EMPTY_USERNAME shows a message; any other value, null included, turns
                    // the error display off.
                    if (error == LoginViewModel.InputError.EMPTY_USERNAME) {
                        int usernameInputId = R.id.inputLayout_username;
                        TextInputLayout errorInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(usernameInputId);
                        Intrinsics.checkExpressionValueIsNotNull(errorInput, "inputLayout_username");
                        errorInput.setError(L.getString("login.credentials.empty.username.error"));
                        usernameInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(usernameInputId);
                        Intrinsics.checkExpressionValueIsNotNull(usernameInput, "inputLayout_username");
                        errorEnabled = true;
                    } else {
                        usernameInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(R.id.inputLayout_username);
                        Intrinsics.checkExpressionValueIsNotNull(usernameInput, "inputLayout_username");
                        errorEnabled = false;
                    }
                    usernameInput.setErrorEnabled(errorEnabled);
                }
            });
            loginViewModel = this.viewModel;
            if (loginViewModel != null) {
                loginViewModel.getPasswordError().observe(this, new Observer<LoginViewModel.InputError>() {
                    @Override
                    public final void onChanged(LoginViewModel.InputError error) {
                        TextInputLayout passwordInput;
                        boolean errorEnabled;
                        // Same pattern as the username field, keyed on EMPTY_PASSWORD.
                        if (error == LoginViewModel.InputError.EMPTY_PASSWORD) {
                            int passwordInputId = R.id.inputLayout_password;
                            TextInputLayout errorInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(passwordInputId);
                            Intrinsics.checkExpressionValueIsNotNull(errorInput, "inputLayout_password");
                            errorInput.setError(L.getString("login.credentials.empty.password.error"));
                            passwordInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(passwordInputId);
                            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputLayout_password");
                            errorEnabled = true;
                        } else {
                            passwordInput = (TextInputLayout) LoginCredentialsFragment.this.findCachedView(R.id.inputLayout_password);
                            Intrinsics.checkExpressionValueIsNotNull(passwordInput, "inputLayout_password");
                            errorEnabled = false;
                        }
                        passwordInput.setErrorEnabled(errorEnabled);
                    }
                });
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
        throw null;
    }

    /**
     * Forwards the URLs emitted by the view model's navigation event to UrlOpener.
     */
    private final void observeMessages() {
        LoginViewModel loginViewModel = this.viewModel;
        if (loginViewModel != null) {
            loginViewModel.getNavigationEvent().observe(this, new Observer<String>() {
                @Override
                public final void onChanged(String url) {
                    // A null event is ignored; otherwise the URL is opened with the fragment's
                    // context, and a detached fragment with no context throws
                    // NullPointerException.
                    if (url != null) {
                        UrlOpener urlOpener = UrlOpener.INSTANCE;
                        Context context = LoginCredentialsFragment.this.getContext();
                        if (context == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                        urlOpener.openUrl(context, url);
                    }
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mViewModel");
            throw null;
        }
    }

    @Override
    public void clearViews() {
        // Only empties the map; the next findCachedView refills it from the current view.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Finds views by id and caches them until clearViews()
    public View findCachedView(int i) {
        // On a miss the id is searched in the fragment's root view and the result stored; with no
        // root view yet, null is returned and nothing is stored, so the lookup is retried on the
        // next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById;
            View view2 = getView();
            if (view2 == null) {
                findViewById = null;
            } else {
                findViewById = view2.findViewById(i);
                this.viewCache.put(Integer.valueOf(i), findViewById);
            }
            return findViewById;
        }
        return view;
    }
}
