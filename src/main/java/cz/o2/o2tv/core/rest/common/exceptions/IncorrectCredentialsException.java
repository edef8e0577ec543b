/*
 * ServerApiErrorException that never forwards an error response, so getMessage is null and the
 * status code is -1 or the given code.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public final class IncorrectCredentialsException extends ServerApiErrorException {
	public IncorrectCredentialsException() {
		super(-1, null);
	}

	public IncorrectCredentialsException(int responseCode, LoginErrorResponse loginErrorResponse) {
		super(responseCode, null);
		Intrinsics.checkParameterIsNotNull(loginErrorResponse, "errorResponse");
	}
}
