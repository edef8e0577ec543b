/*
 * Logs a user in with a username and password on an Anko background thread. It first requests an
 * access token, then loads the subscribed configuration and the OTT channels, and only then posts
 * LOGGED_IN. The loading flag is set to true for the whole attempt and cleared in a finally block.
 * Any exception posts LOGGED_OUT and is appended to the shared error list. Service-based login is
 * not supported here and throws immediately.
 */
package cz.o2.o2tv.userserials.login;

import androidx.annotation.WorkerThread;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest;
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest;
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class BaseLoginViewModel extends LoginViewModel {

  @Override
  public void login(String username, String password) {
    Intrinsics.checkParameterIsNotNull(username, "username");
    Intrinsics.checkParameterIsNotNull(password, "password");
    AsyncKt.doAsync(this, null, new Function1() {
      @Override
      public Object invoke(Object receiver) {
        execute((AnkoAsyncContext<BaseLoginViewModel>) receiver);
        return Unit.INSTANCE;
      }

      public void execute(AnkoAsyncContext<BaseLoginViewModel> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        getLoading().postValue(true);
        try {
          // The response is not inspected: the login fails only if this call throws.
          new GetAccessTokenRequest(username, password).execute();
          // Runs only after the token request returns. If either configuration request throws,
          // LOGGED_IN is never posted.
          fetchConfiguration(BaseLoginViewModel.this);
          getLoginState().postValue(LoginState.LOGGED_IN);
        } catch (Exception e) {
          setLoggedOut();
          addError(e);
        } finally {
          // Runs on both the success and the failure path, so the loading flag never stays true
          // after an attempt.
          getLoading().postValue(false);
        }
      }
    });
  }

  @WorkerThread
  private void loadConfiguration() throws ApiException, IOException {
    new GetSubscribedConfigurationRequest().execute();
    new GetOttChannelsRequest().execute();
  }

  @Override
  public void loginWithService(String serviceId, String remoteAccessToken) {
    Intrinsics.checkParameterIsNotNull(serviceId, "serviceId");
    Intrinsics.checkParameterIsNotNull(remoteAccessToken, "remoteAccessToken");
    // Throws on the caller's thread, after the null checks, without starting any background work.
    throw new IllegalStateException("This method is not used on base login");
  }

 /**
  * Static bridge that lets the anonymous task call the private loadConfiguration.
  */
 public static final void fetchConfiguration(final BaseLoginViewModel baseLoginViewModel) throws ApiException, IOException {
    baseLoginViewModel.loadConfiguration();
  }
}
