/*
 * Checked exception that carries only a detail message, with no cause.
 */
package cz.o2.o2tv.cast.hls;

public final class CastException extends Exception {
	public CastException(String detailMessage) {
		super(detailMessage);
	}
}
