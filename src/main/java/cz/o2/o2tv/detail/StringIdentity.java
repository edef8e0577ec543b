/*
 * Identity function on strings; the genre join uses it as its transform so that each name appears
 * unchanged.
 */
package cz.o2.o2tv.detail;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StringIdentity extends Lambda<String> implements Function1<String, String> {
	public static final StringIdentity INSTANCE = new StringIdentity();

	StringIdentity() {
		super(1);
	}

	public final String identity(String it) {
		Intrinsics.checkParameterIsNotNull(it, "it");
		return it;
	}

	@Override
	public String invoke(String var1) {
		return this.identity(var1);
	}
}
