/*
 * ServerApiErrorException built from a response code and an optional error response, forwarded
 * without a null check.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

public final class PrvDurationOverLimitException extends ServerApiErrorException {
	public PrvDurationOverLimitException(int responseCode, ServerErrorResponse serverErrorResponse) {
		super(responseCode, serverErrorResponse);
	}
}
