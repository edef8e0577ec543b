/*
 * Base for content fragments that sets the activity title and reports screen tracking. The title
 * is applied on every resume and again whenever the registered listener reports success. The
 * listener is registered in onViewCreated only when a context exists and removed in onDestroyView,
 * and trackScreen runs on every start.
 */
package cz.o2.o2tv.fragments2

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.mobile.langusta.Listener
import cz.o2.o2tv.player.events.PlaybackEventSource

abstract class BaseFragment : Fragment(), PlaybackEventSource {

    open val listener: Listener = Listener { _, success ->
        if (success) {
            title?.let {
                setTitle(it)
            }
        }
    }

    protected open val title: String? = null

    /**
     * The title doubles as the stream id, so the id stays null unless a subclass overrides title.
     */
    override fun getStreamId() = title

    override fun shouldTrack() = true

    open fun clearViews() {
    }

    /**
     * An AppCompatActivity gets the support action bar title, and any other activity gets its
     * plain title. Without an activity nothing happens.
     */
    fun setTitle(value: String?) {
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar?.title = value
        } else {
            activity?.title = value
        }
    }

    open fun trackScreen() {
        trackEvent()
    }

    override fun onStart() {
        super.onStart()
        trackScreen()
    }

    override fun onResume() {
        super.onResume()
        title?.let {
            setTitle(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { L.addListener(listener) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        L.removeListener(listener)
    }
}
