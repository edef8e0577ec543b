/*
 * Lists, in order, the playback durations at which analytics events are sent, stored as
 * milliseconds: 0, 60000 and 180000.
 */
package cz.o2.o2tv.app.viewmodel;

import java.util.concurrent.TimeUnit;

public enum TimeThreshold {

    ZERO(TimeUnit.MINUTES.toMillis(0)),
    ONE_MINUTE(TimeUnit.MINUTES.toMillis(1)),
    THREE_MINUTES(TimeUnit.MINUTES.toMillis(3));

    private final long durationMillis;

    TimeThreshold(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public final long getDurationMillis() {
        return durationMillis;
    }
}
