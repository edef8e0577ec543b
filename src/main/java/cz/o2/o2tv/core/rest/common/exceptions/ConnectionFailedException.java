/*
 * ApiException subtype that carries no fields of its own.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

public final class ConnectionFailedException extends ApiException {
	public ConnectionFailedException() {
	}

	public ConnectionFailedException(boolean flag) {
		this();
	}
}
