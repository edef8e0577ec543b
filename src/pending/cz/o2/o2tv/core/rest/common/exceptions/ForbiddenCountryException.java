package cz.o2.o2tv.core.rest.common.exceptions;

import g.y.d.l;

public final class ForbiddenCountryException extends ServerApiErrorException {
	/**
	 * getMessage returns the error message from serverErrorResponse, which may be null.
	 */
	public ForbiddenCountryException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
		l.c(serverErrorResponse, "errorResponse");
	}
}
