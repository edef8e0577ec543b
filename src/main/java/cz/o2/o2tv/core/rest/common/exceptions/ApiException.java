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
}
