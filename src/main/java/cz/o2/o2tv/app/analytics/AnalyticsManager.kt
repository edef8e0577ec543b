package cz.o2.o2tv.app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import cz.o2.o2tv.app.analytics.model.StreamAnalyticsEvent

/**
 * Sends the app's analytics events to Firebase Analytics, once the application has created it.
 */
object AnalyticsManager {

    var analytics: FirebaseAnalytics? = null

    fun trackEvent(name: String, params: Bundle? = null) {
        analytics?.logEvent(name, params)
    }

    /** A null event sends nothing. */
    fun track(event: StreamAnalyticsEvent?) {
        event?.let { trackEvent(it.name, it.params) }
    }
}
