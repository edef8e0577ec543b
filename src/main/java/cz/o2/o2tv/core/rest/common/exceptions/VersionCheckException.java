/*
 * Checked exception outside the ApiException hierarchy that carries a required, non-null
 * VersionCheck for callers to read through getVersionCheck; it sets no message.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import cz.o2.o2tv.core.models.unity.VersionCheck;

import kotlin.jvm.internal.Intrinsics;
public final class VersionCheckException extends Exception {
	private final VersionCheck versionCheck;

	public VersionCheckException(VersionCheck versionCheck) {
		Intrinsics.checkParameterIsNotNull(versionCheck, "versionCheck");
		this.versionCheck = versionCheck;
	}

	public final VersionCheck getVersionCheck() {
		return this.versionCheck;
	}
}
