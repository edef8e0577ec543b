/*
 * Holds the error, result and statusCode strings, and @Keep keeps them through code shrinking;
 * result is stored URL-encoded, getResult decodes it, and getResultObject parses that decoded text
 * as JSON into LoginResultObject.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import androidx.annotation.Keep;

import cz.o2.o2tv.config.GsonHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Keep
public final class LoginErrorResponse implements Serializable {
	private String error;
	private String result;
	private String statusCode;

	public static final class LoginResultObject {

		public LoginResultObject() {
			this(null, null, 3, null);
		}

		public LoginResultObject(String tc, String tt) {
		}

		public LoginResultObject(String tc, String tt, int mask, DefaultConstructorMarker marker) {
			// Bit 1 of mask nulls tc and bit 2 nulls tt; the no-argument constructor passes 3, so
			// both end up null.
			this((mask & 1) != 0 ? null : tc, (mask & 2) != 0 ? null : tt);
		}
	}

	public final String getError() {
		return this.error;
	}

	public final String getResult() {
		try {
			// Decodes percent escapes and '+', so for example "a%20b+c" becomes "a b c".
			return URLDecoder.decode(this.result, "utf-8");
		} catch (UnsupportedEncodingException ignored) {
			return null;
		}
	}

	public final LoginResultObject getResultObject() {
		return GsonHolder.INSTANCE.getGson().fromJson(getResult(), LoginResultObject.class);
	}

	public final String getStatusCode() {
		return this.statusCode;
	}
}
