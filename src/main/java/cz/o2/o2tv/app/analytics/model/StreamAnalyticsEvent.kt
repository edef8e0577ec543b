package cz.o2.o2tv.app.analytics.model

import android.os.Bundle

/**
 * An analytics event about a played stream: the event name and the parameters sent with it.
 */
open class StreamAnalyticsEvent(val name: String, val params: Bundle)
