/*
 * Runs the login flow in a single pane. The fragment shown changes as the view model's login state
 * changes, and its loading and error streams are shown in two prebuilt modal dialogs. onCreate
 * sets up the toolbar and the dialogs before it gets the view model and attaches the observers,
 * because every observer callback writes to those dialogs. Reaching LOGGED_IN either returns
 * RESULT_OK to a caller that started this screen for a result, or opens MainActivity. onDestroy
 * dismisses any visible dialog and detaches the three observers.
 */
package cz.o2.o2tv.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelvalin.mobile.langusta.L;
import cz.pelvalin.mobile.langusta.Listener;
import cz.o2.o2tv.R;
import cz.o2.o2tv.activities.MainActivity;
import cz.o2.o2tv.activities.base.FragmentReplacer;
import cz.o2.o2tv.activities.base.FragmentStackActivity;
import cz.o2.o2tv.core.rest.common.exceptions.ForbiddenAccessException;
import cz.o2.o2tv.core.rest.common.exceptions.ForbiddenCountryException;
import cz.o2.o2tv.core.rest.common.exceptions.IncorrectCredentialsException;
import cz.o2.o2tv.core.rest.common.exceptions.NotLoggedInException;
import cz.o2.o2tv.dialogs.MaterialDialogFactory;
import cz.o2.o2tv.app.analytics.AnalyticsManager;
import cz.o2.o2tv.userserials.login.BaseLoginViewModel;
import cz.o2.o2tv.core.viewmodels.LoginViewModel;
import cz.o2.o2tv.login.credentials.LoginCredentialsFragment;
import cz.o2.o2tv.login.credentials.LoginServicesFragment;

import java.util.LinkedList;

public final class LoginActivity extends FragmentStackActivity {

    /**
     * Single shared launcher instance. Callers start this screen through it rather than building
     * the intent themselves.
     */
    public static final Launcher Companion = new Launcher();

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * Plain start with no result expected. getCallingActivity() is then null, so a completed
         * login opens MainActivity instead of finishing.
         */
        public final void launch(Activity activity) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }

        /**
         * Starting through the fragment sends the result back to that fragment with requestCode.
         * If the fragment has no activity, the call does nothing.
         */
        public final void launchForResult(Fragment fragment, int requestCode) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);

                fragment.startActivityForResult(intent, requestCode);
            }
        }
    }

    // ------------------------------------------------------------------------------
    // region MEMBERS VARIABLES
    // ------------------------------------------------------------------------------

    private LoginViewModel viewModel;

    /**
     * Sets the toolbar title again only when the listener reports initialized, so the title
     * follows a change in the texts that L serves. Calls with initialized false are ignored.
     */
    private final Listener languageListener = (key, initialized) -> {
        if (initialized) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(L.getString("login.credentials.title"));
            }
        }
    };

    /**
     * Built once in createDialogs and reused for every loading change. It is non-null from
     * onCreate on, which onDestroy relies on.
     */
    private MaterialDialog loadingDialog;
    /**
     * One error dialog serves every error, so a newer error replaces the content of the one
     * already on screen.
     */
    private MaterialDialog errorDialog;

    // endregion

    // ------------------------------------------------------------------------------
    // region OVERRIDDEN METHODS
    // ------------------------------------------------------------------------------

    @Override
    public Listener getLanguageListener() {
        return languageListener;
    }

    @Override
    protected boolean showsHomeAsUp() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setupToolbar, which looks up the toolbar view inside this layout.
        setContentView(R.layout.activity_single_pane);

        setupToolbar();

        // The dialogs must exist before any observer callback can run, since every callback shows,
        // dismisses or edits them.
        createDialogs();

        // Scoped to this activity, so the same view model and its login state survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        observeLoading();
        observeErrors();
        observeNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any visible dialog keeps it from outliving the activity window.
        if (errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Detaches every observer this activity registered on the three streams.
        viewModel.getLoading().removeObservers(this);
        viewModel.getErrors().removeObservers(this);
        viewModel.getLoginState().removeObservers(this);
    }

    // endregion

    // ------------------------------------------------------------------------------
    // region METHODS
    // ------------------------------------------------------------------------------

    private void createDialogs() {
        // Both dialogs start from the factory's base builder. A null text from L becomes "", so
        // the builders never receive null. Both are non-cancelable: the spinner closes only when
        // loading ends, and the error dialog closes only through its positive button.
        MaterialDialogFactory factory = MaterialDialogFactory.instance;
        MaterialDialog.Builder loadingBuilder = factory.createBaseDialog(this);
        String loadingTitle = L.getString("login.credentials.loading.dialog.title");
        loadingBuilder.title(loadingTitle == null ? "" : loadingTitle);
        // Indeterminate spinner; the max of 0 is not used as a bound.
        loadingBuilder.progress(true, 0);
        loadingBuilder.cancelable(false);
        loadingDialog = loadingBuilder.build();
        MaterialDialog.Builder errorBuilder = factory.createBaseDialog(this);
        String errorTitle = L.getString("login.api.exception.dialog.title");
        errorBuilder.title(errorTitle == null ? "" : errorTitle);
        errorBuilder.cancelable(false);
        String okText = L.getString("dialog.ok");
        errorBuilder.positiveText(okText != null ? okText : "");
        errorDialog = errorBuilder.build();
    }

    private void observeErrors() {
        // Observe API errors
        viewModel.getErrors().observe(this, (LinkedList<Throwable> errors) -> {
            // A null error list is skipped entirely.
            if (errors != null) {
                for (Throwable throwable : errors) {
                    String localizedError;
                    // NotLoggedInException and IncorrectCredentialsException both map to
                    // "error.bad.login". Any type not listed falls through to "error.unknown".
                    if (throwable instanceof NotLoggedInException) {
                        localizedError = L.getString("error.bad.login");
                    } else if (throwable instanceof ForbiddenAccessException) {
                        localizedError = L.getString("error.forbidden.access");
                    } else if (throwable instanceof ForbiddenCountryException) {
                        localizedError = L.getString("error.forbidden.country");
                    } else if (throwable instanceof IncorrectCredentialsException) {
                        localizedError = L.getString("error.bad.login");
                    } else {
                        localizedError = L.getString("error.unknown");
                    }
                    // A missing text shows nothing for that error. Because every error reuses one
                    // dialog, a list of two errors shows the first and then replaces it, leaving
                    // only the second error's text visible.
                    if (localizedError != null) {
                        if (errorDialog.isShowing()) {
                            errorDialog.dismiss();
                        }
                        errorDialog.setContent(localizedError);
                        errorDialog.show();
                    }
                }
            }
        });
    }

    private void observeLoading() {
        viewModel.getLoading().observe(this, (Boolean isLoading) -> {
            // A null value counts as false and dismisses the spinner, just like an explicit false.
            if (Boolean.TRUE.equals(isLoading)) {
                // The title is read again each time the spinner appears, so it follows the current
                // texts.
                loadingDialog.setTitle(L.getString("login.credentials.loading.dialog.title"));

                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        });
    }

    private void observeNavigation() {
        viewModel.getLoginState().observe(this, (BaseLoginViewModel.LoginState state) -> {
            // A null state is ignored. LOGGED_OUT and SERVICES_SELECTION swap the pane to the
            // credentials or service-selection fragment.
            if (state != null) {
                switch (state) {
                    case LOGGED_OUT:
                        replaceFragment(LoginCredentialsFragment.factory.create(), 0, 0, false, false);
                        break;

                    case SERVICES_SELECTION:
                        replaceFragment(LoginServicesFragment.Companion.newInstance(), 0, 0, false, false);
                        break;

                    case LOGGED_IN:
                        // The event is tracked before the screen either finishes or navigates
                        // away.
                        AnalyticsManager.INSTANCE.trackEvent("login", null);
                        // getCallingActivity is non-null only when the screen was started for a
                        // result, as launchForResult does.
                        if (getCallingActivity() != null) {
                            // If after login we exit from this activity, we return RESULT_OK
                            setResult(Activity.RESULT_OK);

                            finish();
                        } else {
                            MainActivity.Companion.start(this, null, true);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setupToolbar() {
        View view = findViewById(R.id.toolbar);
        // The instanceof guard leaves the current action bar in place if the view with this id is
        // missing or is not a Toolbar.
        if (view instanceof Toolbar) {
            setSupportActionBar((Toolbar) view);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(L.getString("login.credentials.title"));
        }
    }

    // endregion
}
