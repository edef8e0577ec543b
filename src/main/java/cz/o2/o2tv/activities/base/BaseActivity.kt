package cz.o2.o2tv.activities.base

import androidx.appcompat.app.AppCompatActivity
import cz.o2.o2tv.player.events.PlaybackEventSource
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener

/**
 * Base of the app's activities: follows the translations while started (through the listener a
 * subclass gives) and reports the screen to analytics.
 */
abstract class BaseActivity : AppCompatActivity(), PlaybackEventSource {

    open fun getLanguageListener(): Listener? = null

    override fun getStreamId(): String? = null

    override fun shouldTrack() = false

    override fun onStart() {
        super.onStart()
        getLanguageListener()?.let { L.addListener(it) }
        trackEvent()
    }

    override fun onStop() {
        super.onStop()
        getLanguageListener()?.let { L.removeListener(it) }
    }
}
