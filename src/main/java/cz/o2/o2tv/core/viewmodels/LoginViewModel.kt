/*
 * Backs a login screen. It picks one of two login implementations by a feature flag, forwards
 * their login state, error, service and loading streams, and adds input validation and navigation
 * events. As the user types, text watchers copy the username and password into the view model and
 * clear any shown input error once a field is non-empty. The login click listener checks both
 * stored values and calls the chosen implementation's login only when neither is empty. Login
 * state passes through a mapper that leaves values unchanged but queues a user-data update on
 * login or logout.
 */
package cz.o2.o2tv.core.viewmodels

import android.app.Application
import android.text.Editable
import android.view.View
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.DefaultTextWatcher
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.extensions.applyIfNotNull
import cz.o2.o2tv.core.models.mediator.UserService
import cz.o2.o2tv.core.models.mediator.UserServicesContainer
import cz.o2.o2tv.core.services.FirebaseUserDataUpdateService
import cz.o2.o2tv.userserials.login.BaseLoginViewModel
import cz.o2.o2tv.userserials.login.LoginViewModel as SerialLoginViewModel
import cz.o2.o2tv.userserials.login.MediatorLoginViewModel
import java.util.LinkedList

/**
 * ViewModel for the login screen
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The feature flag is read once, when the view model is built, so changing it later has no
     * effect on an existing instance.
     */
    private val loginRepository: SerialLoginViewModel = if (AppPreferences.FeatureFlags.isSocAuthEnabled) {
        MediatorLoginViewModel()
    } else {
        BaseLoginViewModel()
    }
    val loginState: LiveData<SerialLoginViewModel.LoginState>
    val errors: SingleLiveEvent<LinkedList<Throwable>>
    val userServices: LiveData<UserServicesContainer>
    val loading: LiveData<Boolean>
    /**
     * Exposed as read-only LiveData; the click listener and watchers below cast back to
     * MutableLiveData to set or clear errors.
     */
    val usernameError: LiveData<LoginViewModel.InputError> = MutableLiveData()
    val passwordError: LiveData<LoginViewModel.InputError> = MutableLiveData()
    val navigationEvent = SingleLiveEvent<String>()
    var usernameValue = ""
        get() = field
        private set

    val usernameWatcher: DefaultTextWatcher

    val passwordWatcher: DefaultTextWatcher

    private var password = ""

    /**
     * Passes the current services' remote access token and the service id to applyIfNotNull,
     * together with a lambda that logs in with that service.
     */
    val onServiceSelected: (UserService) -> Unit = { userService ->
        applyIfNotNull(loginRepository.services.value?.remote_access_token, userService.id, { token: String, id: String ->
            loginRepository.loginWithService(id, token)
        })
    }

    val loginClickListener = View.OnClickListener {
        // Both checks run before the result is used, so one click can raise both errors: two empty
        // fields set EMPTY_USERNAME and EMPTY_PASSWORD and skip login.
        var valid = true

        if (usernameValue.isEmpty()) {
            (usernameError as MutableLiveData).value = LoginViewModel.InputError.EMPTY_USERNAME
            valid = false
        }
        if (password.isEmpty()) {
            (passwordError as MutableLiveData).value = LoginViewModel.InputError.EMPTY_PASSWORD
            valid = false
        }

        if (valid) {
            loginRepository.login(usernameValue, password)
        }
    }

    val signUpClickListener = View.OnClickListener { navigationEvent.setValue(AppPreferences.ProfileUrls.passwordRecoveryUrl) }

    val backClickListener = View.OnClickListener { navigationEvent.setValue(UrlBuilder.INSTANCE.buildLoggedInUrl(AppPreferences.UpsellUrls.upsellUrl)) }

    init {

        // Transformations.map calls the mapper only while the result has an active observer, so an
        // update is queued only for states emitted while something observes loginState.
        loginState = Transformations.map(loginRepository.loginState, LoginViewModel.LoginStateMapper(application) as Function<SerialLoginViewModel.LoginState, SerialLoginViewModel.LoginState>)
        errors = loginRepository.errors
        userServices = loginRepository.services
        loading = loginRepository.loading

        usernameWatcher = object : DefaultTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                usernameValue = s?.toString() ?: ""
                // The error is cleared only when the field becomes non-empty; erasing the text
                // again shows no error until the next login click.
                if (usernameValue.isNotEmpty()) {
                    (usernameError as MutableLiveData).value = null
                }
            }
        }

        passwordWatcher = object : DefaultTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                password = s?.toString() ?: ""
                if (password.isNotEmpty()) {
                    (passwordError as MutableLiveData).value = null
                }
            }
        }
    }

    private class LoginStateMapper constructor(val application: Application) : Function<SerialLoginViewModel.LoginState, SerialLoginViewModel.LoginState> {

        /**
         * Returns the input unchanged; each LOGGED_IN or LOGGED_OUT emission, repeats included,
         * enqueues another update.
         */
        override fun apply(input: SerialLoginViewModel.LoginState?): SerialLoginViewModel.LoginState? {
            if (input == SerialLoginViewModel.LoginState.LOGGED_IN || input == SerialLoginViewModel.LoginState.LOGGED_OUT) {
                FirebaseUserDataUpdateService.enqueue(application)
            }
            return input
        }

    }

    enum class InputError {
        EMPTY_USERNAME, EMPTY_PASSWORD
    }

}
