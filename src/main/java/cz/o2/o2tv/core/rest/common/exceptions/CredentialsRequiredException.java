/*
 * ServerApiErrorException built from required, non-null text, which getMessage then returns
 * unchanged.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.Intrinsics;
public final class CredentialsRequiredException extends ServerApiErrorException {
	public CredentialsRequiredException(String message) {
		super(message);
		Intrinsics.checkParameterIsNotNull(message, "message");
	}
}
