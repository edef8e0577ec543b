package cz.o2.o2tv.app.analytics

import cz.o2.o2tv.app.analytics.model.StreamAnalyticsEvent

/**
 * Sends stream analytics events through the app's analytics manager.
 */
class GoogleAnalyticsTracker {
    object AnalyticsManager {
        /**
         * A null event sends nothing.
         */
        @JvmStatic
        fun trackEvent(event: StreamAnalyticsEvent?) {
            cz.o2.o2tv.app.analytics.AnalyticsManager.track(event)
        }
    }
}
