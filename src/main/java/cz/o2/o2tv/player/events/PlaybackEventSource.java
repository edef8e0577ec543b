package cz.o2.o2tv.player.events;

import cz.o2.o2tv.app.analytics.PlaybackAnalytics;

/**
 * Playback source for analytics. Implementations supply the stream id and the live and recorded
 * flags that trackEvent forwards.
 */
public interface PlaybackEventSource {

    /**
     * Whether playback of this source should be tracked.
     */
    boolean shouldTrack();

    default boolean isLive() {
        return EventSourceDefaults.isEnabledByDefault(this);
    }

    /**
     * Stream id. Used for analytics tracking.
     */
    String getStreamId();

    default boolean isRecorded() {
        return EventSourceDefaults.isDisabled(this);
    }

    default void trackEvent() {
        EventSourceDefaults.trackEvent(this);
    }

    default void flushEvents() {
        EventSourceDefaults.flushEvents(this);
    }

    final class EventSourceDefaults {

        /**
         * Always returns false, whatever the source.
         */
        public static boolean isEnabledByDefault(PlaybackEventSource source) {
            return false;
        }

        /**
         * Always returns false, whatever the source.
         */
        public static boolean isDisabled(PlaybackEventSource source) {
            return false;
        }

        /**
         * Passes the stream data of the source to playback analytics when it should be tracked.
         */
        public static void trackEvent(PlaybackEventSource source) {
            if (source.shouldTrack()) {
                // Argument order is stream id, recorded flag, live flag.
                PlaybackAnalytics.Companion.trackPlayback(source.getStreamId(), source.isRecorded(), source.isLive());
            }
        }

        public static void flushEvents(PlaybackEventSource source) {
            // Stops tracking even when shouldTrack() is false.
            PlaybackAnalytics.Companion.stopTracking();
        }
    }
}
