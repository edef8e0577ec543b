/*
 * Of the three constructors, only the ServerErrorResponse one forwards an error response; the
 * others leave getMessage null and use -1 or the given code as the status.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public final class NotLoggedInException extends ServerApiErrorException {
	public NotLoggedInException() {
		super(-1, null);
	}

	public NotLoggedInException(int responseCode, LoginErrorResponse loginErrorResponse) {
		super(responseCode, null);
		Intrinsics.checkParameterIsNotNull(loginErrorResponse, "errorResponse");
	}

	public NotLoggedInException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
	}
}
