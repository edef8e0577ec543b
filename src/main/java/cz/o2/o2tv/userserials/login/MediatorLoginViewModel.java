/*
 * Logs in through a mediator that returns the user's services, falling back to a plain credential
 * login. login asks for the service list. If the mediator answers with none, the container's
 * remote access token is checked and the configuration is loaded. If it answers with exactly one
 * service that has an id, login goes through that service. Otherwise the services are published
 * and the state becomes SERVICES_SELECTION, after which loginWithService can be called with the
 * chosen id. A forbidden-access error ends the attempt, other ApiExceptions retry with the
 * credentials, and any other exception ends it. All network calls run on Anko worker threads, and
 * results are posted to the inherited LiveData.
 */
package cz.o2.o2tv.userserials.login;

import androidx.annotation.WorkerThread;

import cz.o2.o2tv.core.models.mediator.UserService;
import cz.o2.o2tv.core.models.mediator.UserServicesContainer;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.ConnectionFailedException;
import cz.o2.o2tv.core.rest.common.exceptions.ForbiddenAccessException;
import cz.o2.o2tv.core.rest.common.exceptions.IncorrectCredentialsException;
import cz.o2.o2tv.core.rest.common.exceptions.NotLoggedInException;
import cz.o2.o2tv.core.rest.mediator.requests.GetCredentialsViaServiceRequest;
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest;
import cz.o2.o2tv.core.rest.mediator.requests.GetUserServicesRequest;
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest;
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest;
import cz.o2.o2tv.core.rest.oauth.requests.GetSocAccessTokenRequest;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;
public final class MediatorLoginViewModel extends LoginViewModel {

  public void login(final String username, final String password) {
    Intrinsics.checkParameterIsNotNull(username, "username");
    Intrinsics.checkParameterIsNotNull(password, "password");
    AsyncKt.doAsync(this, null, new Function1() {
      @Override
      public Object invoke(Object receiver) {
        execute((AnkoAsyncContext<MediatorLoginViewModel>) receiver);
        return Unit.INSTANCE;
      }

      public final void execute(AnkoAsyncContext<MediatorLoginViewModel> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Cleared by the finally block on every exit, including the early return.
        getLoading().postValue(true);

        try {
          UserService service;

          Response<UserServicesContainer> response = (new GetUserServicesRequest(username, password)).execute();
          // Only Function1() == 200 with a non-null body is handled here. Anything else throws the
          // ApiException below, which leads to the credentials fallback.
          if (response.code() == 200 && response.body() != null) {
            Object body = response.body();
            if (body == null) {
              Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(body, "response.body()!!");
            // Cast needed because the body was held as a plain Object.
            UserServicesContainer services = (UserServicesContainer) body;
            // With no services there is nothing to choose, so the container's remote access token
            // is validated directly.
            if (services.getUserServices().isEmpty()) {
              validateSocToken(MediatorLoginViewModel.this, services.getRemote_access_token());
              loadConfiguration(MediatorLoginViewModel.this);
              getLoginState().postValue(LoginState.LOGGED_IN);
            } else if (services.getUserServices().size() == 1) {
              // A single service whose id is null is not logged into directly. It is published for
              // selection like the multi-service case.
              if ((service = (UserService) CollectionsKt.getOrNull(services.getUserServices(), 0)) != null && service.getId() != null) {
                service = (UserService) CollectionsKt.getOrNull(services.getUserServices(), 0);
                if (service == null) {
                  throw new NotLoggedInException();
                }

                // requestServiceCredentials posts loading true again; the finally block below
                // clears it.
                loginViaService(MediatorLoginViewModel.this, service.getId(), services.getRemote_access_token());
                getLoginState().postValue(LoginState.LOGGED_IN);
              } else {
                getServices().postValue(services);
                getLoginState().postValue(LoginState.SERVICES_SELECTION);
              }
            } else {
              getServices().postValue(services);
              getLoginState().postValue(LoginState.SERVICES_SELECTION);
            }

            return;
          }

          throw new ApiException("Non successful status code");
        } catch (ApiException e) {
          // Forbidden access skips the credential fallback and ends the attempt as logged out.
          if (e instanceof ForbiddenAccessException) {
            MediatorLoginViewModel.this.setLoggedOut();
            MediatorLoginViewModel.this.addError(e);
          } else {
            try {
              // The fallback runs a token request with the same username and password, then loads
              // the configuration. LOGGED_IN is posted only if both succeed.
              validateCredentials(MediatorLoginViewModel.this,username,password);
              loadConfiguration(MediatorLoginViewModel.this);
              getLoginState().postValue(LoginState.LOGGED_IN);
            } catch (Exception fallbackError) {
              MediatorLoginViewModel.this.setLoggedOut();
              MediatorLoginViewModel.this.addError((Throwable) fallbackError);
            } finally {
              getLoading().postValue(false);
            }
          }
        } catch (Exception e) {
          // Exceptions that are not ApiExceptions end the attempt without the credential fallback.
          MediatorLoginViewModel.this.setLoggedOut();
          MediatorLoginViewModel.this.addError(e);
        } finally {
          getLoading().postValue(false);
        }

      }
    });
  }

  public void loginWithService(final String serviceId, final String remoteAccessToken) {
    Intrinsics.checkParameterIsNotNull(serviceId, "serviceId");
    Intrinsics.checkParameterIsNotNull(remoteAccessToken, "remoteAccessToken");
    // Does not set loading true itself; requestServiceCredentials posts it on the worker thread.
    AsyncKt.doAsync(this, null, new Function1() {
      @Override
      public Object invoke(Object receiver) {
        execute((AnkoAsyncContext<MediatorLoginViewModel>) receiver);
        return Unit.INSTANCE;
      }

      public final void execute(AnkoAsyncContext<MediatorLoginViewModel> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

        try {
          loginViaService(MediatorLoginViewModel.this,serviceId, remoteAccessToken);
          getLoginState().postValue(LoginState.LOGGED_IN);
          // Loading is cleared in both the success and the failure branch.
          getLoading().postValue(false);
        } catch (Exception error) {
          MediatorLoginViewModel.this.setLoggedOut();
          MediatorLoginViewModel.this.addError((Throwable) error);
          getLoading().postValue(false);
        }

      }
    });
  }

  @WorkerThread
  private void checkSocAccessToken(String remoteAccessToken) throws IncorrectCredentialsException, ConnectionFailedException, ApiException {
    try {
      Response<?> response = (new GetSocAccessTokenRequest(remoteAccessToken)).execute();
      if (!response.isSuccessful()) {
        throw new ApiException("Response has not successful code");
      }
    } catch (Throwable throwable) {
      // rethrow passes checked exceptions through unchanged, including the ApiException thrown
      // just above, so callers can still tell them apart by type.
      throw rethrow(throwable);
    }
  }

  @WorkerThread
  private void checkAccessToken(String username, String password) throws IncorrectCredentialsException, ConnectionFailedException, ApiException {
    try {
      Response<?> response = (new GetAccessTokenRequest(username, password)).execute();
      if (!response.isSuccessful()) {
        throw new ApiException("Response has not successful code");
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @WorkerThread
  private void loadSubscribedConfiguration() {
    try {
      (new GetSubscribedConfigurationRequest()).execute();
      (new GetOttChannelsRequest()).execute();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @WorkerThread
  private void requestServiceCredentials(String serviceId, String remoteAccessToken) {
    try {
      // Loading is turned on here, so any path that reaches a service login shows progress even if
      // the caller did not set it.
      getLoading().postValue(true);
      Response<?> response = (new GetCredentialsViaServiceRequest(serviceId, remoteAccessToken)).execute();
      if (!response.isSuccessful()) {
        throw new ApiException("Response has not successful code");
      }
      // Order matters: service credentials first, then the SOC token check with the same remote
      // token, then the configuration. The first failure stops the later steps.
      this.checkSocAccessToken(remoteAccessToken);

      this.loadSubscribedConfiguration();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }

  }

  /**
   * This and the three static helpers below let the anonymous background tasks call the private
   * worker-thread methods.
   */
  public static final void validateCredentials(MediatorLoginViewModel mediatorLoginViewModel, String username, String password) throws IncorrectCredentialsException, ConnectionFailedException, ApiException {
    mediatorLoginViewModel.checkAccessToken(username,password);
  }

  public static final void validateSocToken(MediatorLoginViewModel mediatorLoginViewModel, String remoteAccessToken) throws IncorrectCredentialsException, ConnectionFailedException, ApiException {
    mediatorLoginViewModel.checkSocAccessToken(remoteAccessToken);
  }

  public static final void loadConfiguration(MediatorLoginViewModel mediatorLoginViewModel) {
    mediatorLoginViewModel.loadSubscribedConfiguration();
  }

  public static final void loginViaService(MediatorLoginViewModel mediatorLoginViewModel, String serviceId, String remoteAccessToken) {
    mediatorLoginViewModel.requestServiceCredentials(serviceId,remoteAccessToken);
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
