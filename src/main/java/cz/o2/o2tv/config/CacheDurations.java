/*
 * Holds four fixed cache lifetimes in milliseconds, computed once in the static initializer and
 * read through the singleton's getters.
 */
package cz.o2.o2tv.config;

import java.util.concurrent.TimeUnit;

public final class CacheDurations {

    public static final CacheDurations INSTANCE = new CacheDurations();
	private static final long SHORT_TTL;
	private static final long MEDIUM_TTL;
	private static final long LONG_TTL;
	private static final long EXTRA_LONG_TTL;

	private CacheDurations() {
	}

	public final long getExtraLongTtl() {
		return EXTRA_LONG_TTL;
	}

	public final long getLongTtl() {
		return LONG_TTL;
	}

	public final long getMediumTtl() {
		return MEDIUM_TTL;
	}

	public final long getShortTtl() {
		return SHORT_TTL;
	}

	static {
		SHORT_TTL = TimeUnit.MINUTES.toMillis(5L);
		MEDIUM_TTL = TimeUnit.MINUTES.toMillis(30L);
		LONG_TTL = TimeUnit.HOURS.toMillis(1L);
		// Three hours: one hour is 3,600,000 ms, times 3 gives 10,800,000 ms.
		EXTRA_LONG_TTL = TimeUnit.HOURS.toMillis(1L) * 3L;
	}
}
