/*
 * Holds a media URL together with a long position and orders the entry against plain numbers by
 * that position.
 */
package cz.o2.o2tv.cast.hls;

/**
 * Media URL with a position; compares by position.
 */
public final class TimedMedia implements Comparable {
	private final String url;
	private final long position;

	public TimedMedia(boolean composeNonSeekable,
	                  double baseDurationSeconds,
	                  String url,
	                  boolean maybeWebVTT,
	                  byte[] audio,
	                  String characterEncoding,
	                  int offsetAdjustmentMinutes,
	                  int mediaOffset,
	                  long position) {
		this.url = url;
		this.position = position;
	}

	/**
	 * Compares rather than subtracts, so a gap wider than the int range cannot overflow; with
	 * position 5000, other 3000 gives 1 and other 5000 gives 0.
	 */
	public int comparePosition(long other) {
		return position > other ? 1 : position < other ? -1 : 0;
	}

	public final long getPosition() {
		return position;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public int compareTo(Object other) {
		// Takes the argument as a Number, so this entry is ordered against a raw position value.
		return comparePosition(((Number) other).longValue());
	}
}
