package cz.o2.o2tv.core.rest.common.exceptions;

/**
 * Base of the REST layer's exceptions.
 */
public class ApiException extends Exception {
	public ApiException() {
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}

	/** The HTTP status of the failed response, when one is known. */
	public Integer getStatusCode() {
		return null;
	}
}
