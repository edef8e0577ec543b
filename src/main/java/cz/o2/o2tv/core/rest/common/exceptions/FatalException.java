/*
 * ApiException subtype with no fields, built only through its no-argument constructor.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

public final class FatalException extends ApiException {
	public FatalException() {
	}
}
