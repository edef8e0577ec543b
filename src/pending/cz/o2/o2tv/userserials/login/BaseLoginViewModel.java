package cz.o2.o2tv.userserials.login;

import androidx.annotation.WorkerThread;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest;
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest;
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest;

import g.t;
import g.y.c.b;
import g.y.d.l;

import java.io.IOException;

/**
 * Logs in directly with username and password. Login via a service is not supported here.
 */
public final class BaseLoginViewModel extends LoginViewModel {

  @Override
  public void login(String username, String password) {
    l.c(username, "username");
    l.c(password, "password");
    j.a.a.c_2.b(this, null, new b() {
      @Override
      public Object e(Object receiver) {
        execute((j.a.a.a<BaseLoginViewModel>) receiver);
        return t.a;
      }

      public void execute(j.a.a.a<BaseLoginViewModel> receiver) {
        l.c(receiver, "$receiver");
        // loading stays true for the whole attempt and is reset in finally, whatever the outcome.
        getLoading().postValue(true);
        try {
          new GetAccessTokenRequest(username, password).execute();
          // Configuration is fetched only after the token request returned without throwing. If
          // either step throws, LOGGED_OUT is posted and the error is recorded instead of
          // LOGGED_IN.
          fetchConfiguration(BaseLoginViewModel.this);
          getLoginState().postValue(LoginState.LOGGED_IN);
        } catch (Exception e) {
          setLoggedOut();
          addError(e);
        } finally {
          getLoading().postValue(false);
        }
      }
    }, 1, null);
  }

  @WorkerThread
  private void loadConfiguration() throws ApiException, IOException {
    new GetSubscribedConfigurationRequest().execute();
    new GetOttChannelsRequest().execute();
  }

  @Override
  public void loginWithService(String serviceId, String remoteAccessToken) {
    l.c(serviceId, "serviceId");
    l.c(remoteAccessToken, "remoteAccessToken");
    // This always throws, so callers of this subclass must use login().
    throw new IllegalStateException("This method is not used on base login");
  }

 public static final void fetchConfiguration(final BaseLoginViewModel baseLoginViewModel) throws ApiException, IOException {
    baseLoginViewModel.loadConfiguration();
  }
}
