/*
 * ApiException subtype that can wrap a cause; the cause is passed to ApiException before its null
 * check runs.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public final class BadParametersException extends ApiException {
	public BadParametersException() {
	}

	public BadParametersException(Throwable throwable) {
		super(throwable);
		Intrinsics.checkParameterIsNotNull(throwable, "throwable");
	}
}
