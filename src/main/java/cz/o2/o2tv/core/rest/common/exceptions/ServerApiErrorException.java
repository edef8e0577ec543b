/*
 * Replaces Throwable's message with its own settable field, so getMessage returns the error
 * response's text or the given detail message rather than the composed text ServerErrorException
 * passes up.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public class ServerApiErrorException extends ServerErrorException {
	private String message;

	public ServerApiErrorException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
		setMessage(serverErrorResponse == null ? null : serverErrorResponse.getErrorMessage());
	}

	public ServerApiErrorException(String detailMessage) {
		super(detailMessage);
		Intrinsics.checkParameterIsNotNull(detailMessage, "detailMessage");
		setMessage(detailMessage);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override // java.lang.Throwable
	public String getMessage() {
		return this.message;
	}
}
