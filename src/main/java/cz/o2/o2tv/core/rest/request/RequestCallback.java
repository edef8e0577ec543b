/*
 * Receives the outcome of an asynchronous request: either the response body or an ApiException.
 */
package cz.o2.o2tv.core.rest.request;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

/**
 * Callback for requests
 */
public abstract class RequestCallback<T> {
	public abstract void onSuccess(T data);

	public abstract void onError(ApiException e);
}
