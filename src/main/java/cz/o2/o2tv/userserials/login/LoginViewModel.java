/*
 * Base class holding the LiveData that the login implementations share: login state, accumulated
 * errors, services offered for selection, and a loading flag. Subclasses implement both login
 * methods and report failures through setLoggedOut and addError. Both of those use postValue, so
 * they are safe to call from worker threads.
 */
package cz.o2.o2tv.userserials.login;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.core.models.mediator.UserServicesContainer;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import java.util.LinkedList;

public abstract class LoginViewModel {

  public enum LoginState {
    LOGGED_OUT,
    SERVICES_SELECTION,
    LOGGED_IN
  }

  private final MutableLiveData<LoginState> loginState = new MutableLiveData<>();

  /**
   * The same list instance is appended to and posted again, so errors accumulate rather than
   * replace each other.
   */
  private final SingleLiveEvent<LinkedList<Throwable>> errors = new SingleLiveEvent<>();

  private final MutableLiveData<UserServicesContainer> services = new MutableLiveData<>();

  private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

  public final SingleLiveEvent<LinkedList<Throwable>> getErrors() {
    return errors;
  }

  public final MutableLiveData<LoginState> getLoginState() {
    return loginState;
  }

  public final MutableLiveData<UserServicesContainer> getServices() {
    return services;
  }

  public final MutableLiveData<Boolean> getLoading() {
    return loading;
  }

  protected final void setLoggedOut() {
    loginState.postValue(LoginState.LOGGED_OUT);
  }

  protected void addError(Throwable error) {
    Intrinsics.checkParameterIsNotNull(error, "error");
    // The lock serializes the read, append and post between concurrent background tasks. The first
    // error yields a list of one; a second error adds to that list, giving two.
    synchronized (this) {
      LinkedList<Throwable> errors = this.errors.getValue();
      if (errors == null) {
        errors = new LinkedList<>();
      }
      errors.add(error);
      this.errors.postValue(errors);
      Unit unit = Unit.INSTANCE;
    }
  }

  public LoginViewModel() {
    // setValue is used rather than postValue, so observers see LOGGED_OUT and false synchronously.
    // It requires the constructor to run on the main thread.
    loginState.setValue(LoginState.LOGGED_OUT);
    loading.setValue(false);
  }

  public abstract void login(String username, String password);

  public abstract void loginWithService(String serviceId, String remoteAccessToken);
}
