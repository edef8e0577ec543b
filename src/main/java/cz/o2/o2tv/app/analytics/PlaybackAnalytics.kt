package cz.o2.o2tv.app.analytics

import androidx.core.os.bundleOf

/**
 * Reports the screen or stream a playback event source shows, and when it stops.
 */
class PlaybackAnalytics {
    companion object {
        fun trackPlayback(streamId: String?, recorded: Boolean, live: Boolean) {
            AnalyticsManager.trackEvent("playback", bundleOf("stream_id" to streamId, "recorded" to recorded, "live" to live))
        }

        fun stopTracking() {
            AnalyticsManager.trackEvent("playback_stop")
        }
    }
}
