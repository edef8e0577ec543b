/*
 * Base for requests that a subclass builds as a Retrofit call. execute runs the call on the
 * current thread, checks credentials, passes the response to the onResponse hook and maps failures
 * onto ApiException types. executeAsync runs execute on a background thread through Anko and
 * reports the body or the error to a RequestCallback, on the UI thread unless asked otherwise.
 */
package cz.o2.o2tv.core.rest.request;

import android.util.Log;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.BadParametersException;
import cz.o2.o2tv.core.rest.common.exceptions.ConnectionFailedException;
import cz.o2.o2tv.core.rest.common.exceptions.CredentialsRequiredException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import kotlin.Unit;

import org.jetbrains.anko.AsyncKt;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Parent request class directly for using with Retrofit.
 */
public abstract class RestRequest<T> {

	/**
	 * Method for creating request.
	 */
	public abstract Call<T> buildRequest() throws IllegalStateException;

	protected boolean requiresCredentials() {
		return true;
	}

	protected boolean hasCredentials() {
		return false;
	}

	/**
	 * For manipulation with headers or other response params
	 */
	public void onResponse(Response<T> response) throws ApiException {
	}

	/**
	 * Synchronous - use only as background!
	 */
	public Response<T> execute() throws IOException, IllegalStateException, ApiException {
		try {
			Call<T> request = buildRequest();
			// The condition reduces to requiresCredentials() && !hasCredentials(). With the base
			// defaults (true, false) every request throws here, so a subclass must override one of
			// them for its call to run.
			if ((!requiresCredentials() || !hasCredentials()) && requiresCredentials()) {
				throw new CredentialsRequiredException("Request needs the credentials: "+request.toString());
			}
			Response<T> response = request.execute();

			// OkHttp leaves networkResponse null when the reply came only from its cache, so 1
			// marks a cached answer.
			Log.d("ReqStats", "From cache: " + (response.raw().networkResponse() == null ? "1" : "0"));

			// Runs before returning, so a subclass can read headers or reject the response with an
			// ApiException, which the catch below rethrows unchanged.
			onResponse(response);
			return response;

		} catch (SocketTimeoutException e) {
			throw new ConnectionFailedException(true);
		} catch (IOException e) {
			throw new ConnectionFailedException();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure, including an IllegalStateException from buildRequest, leaves as a
			// plain ApiException.
			throw new ApiException(e);
		}
	}

	/**
	 * Asynchronous
	 */
	public void executeAsync(final RequestCallback<T> callback) {
		executeAsync(callback, false);
	}

	/**
	 * Runs the request in background. When synchronous is true, the callback is called
	 * on the background thread, otherwise on the UI thread.
	 */
	public void executeAsync(final RequestCallback<T> callback, final boolean synchronous) {
		AsyncKt.doAsync(this, null, it -> {
			final Response<T> response;
			try {
				response = execute();
				if (synchronous) {
					callback.onSuccess(response.body());
				} else {
					AsyncKt.uiThread(it, sameObject -> {
						callback.onSuccess(response.body());
						return Unit.INSTANCE;
					});
				}
			} catch (final ApiException e) {
				if (synchronous) {
					callback.onError(e);
				} else {
					AsyncKt.uiThread(it, sameObject -> {
						callback.onError(e);
						return Unit.INSTANCE;
					});
				}
			} catch (final IllegalStateException e) {
				if (synchronous) {
					callback.onError(new BadParametersException(e));
				} else {
					AsyncKt.uiThread(it, sameObject -> {
						callback.onError(new BadParametersException(e));
						return Unit.INSTANCE;
					});
				}
			} catch (IOException e) {
				// The lambda cannot declare checked exceptions, so sneakyThrow rethrows this one
				// unwrapped.
				throw sneakyThrow(e);
			}
			return Unit.INSTANCE;
		});
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
		throw (E) throwable;
	}
}
