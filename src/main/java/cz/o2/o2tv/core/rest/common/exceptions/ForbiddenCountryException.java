/*
 * Same shape as ForbiddenAccessException: a response code and an error response, which must be
 * non-null because the check throws.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public final class ForbiddenCountryException extends ServerApiErrorException {
	public ForbiddenCountryException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
		Intrinsics.checkParameterIsNotNull(serverErrorResponse, "errorResponse");
	}
}
