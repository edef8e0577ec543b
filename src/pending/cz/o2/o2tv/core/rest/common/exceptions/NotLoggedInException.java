package cz.o2.o2tv.core.rest.common.exceptions;

import g.y.d.l;

public final class NotLoggedInException extends ServerApiErrorException {
	public NotLoggedInException() {
		super(-1, null);
	}

	/**
	 * The login response is dropped. The code is kept and getMessage returns null.
	 */
	public NotLoggedInException(int responseCode, LoginErrorResponse loginErrorResponse) {
		super(responseCode, null);
		l.c(loginErrorResponse, "errorResponse");
	}

	public NotLoggedInException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
	}
}
