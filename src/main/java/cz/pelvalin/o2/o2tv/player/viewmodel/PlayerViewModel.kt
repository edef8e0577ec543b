/*
 * A view model that wraps a PlayerController built from the application context and hands its
 * LiveData straight through to the UI. Playback commands are forwarded to the controller. The
 * processing flag is the only state created here. The three selection listeners each apply a
 * choice on the controller and then set processing back to false.
 */
package cz.pelvalin.o2.o2tv.player.viewmodel

import android.app.Application
import android.view.View

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.exoplayer2.SimpleExoPlayer

import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector
import cz.pelvalin.o2.o2tv.player.controller.PlayerController
import cz.pelvalin.o2.o2tv.player.listeners.PlaybackSelectionListener
import cz.pelvalin.o2.o2tv.player.m.TrackListAdapter
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.TrackFormats

import java.util.LinkedList
import java.util.Locale

open class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: PlayerController = PlayerController(application.applicationContext)

    val player: LiveData<SimpleExoPlayer?> = repository.player
    val loading: LiveData<Boolean> = repository.loading
    val trackFormats: LiveData<TrackFormats> = repository.trackFormats
    val currentStream: LiveData<MediaStream?> = repository.currentStream
    val streamUnavailable: LiveData<Boolean> = repository.streamUnavailable
    /**
     * Written only through setProcessing; each selection listener resets it to false after
     * applying its choice.
     */
    val processing: LiveData<Boolean> = MutableLiveData()
    val muted: LiveData<Boolean> = repository.muted
    val errors: LiveData<LinkedList<Throwable>> = repository.errors

    val trackSelectionListener = object : TrackListAdapter.BitrateSelectListener {
        override fun onBitrateSelected(bitrate: Int) {
            repository.selectBitrate(bitrate)
            setProcessing(false)
        }
    }

    val audioLanguageListener = object : TrackListAdapter.LocaleSelectListener {
        override fun onLocaleSelected(locale: Locale) {
            repository.setPreferredAudioLanguage(locale)
            setProcessing(false)
        }
    }

    val subtitleLanguageListener = object : TrackListAdapter.LocaleSelectListener {
        override fun onLocaleSelected(locale: Locale) {
            repository.setPreferredTextLanguage(locale)
            setProcessing(false)
        }
    }

    /**
     * The controller's own listener object, exposed under another name.
     */
    val analytics: PlaybackSelectionListener = repository.bitrateListener

    open fun init(
            stream: MediaStream,
            streamSelector: StreamSelector? = null,
            crossWatchManager: CrossWatchManager2? = null,
            keepPlaying: Boolean = false,
            limitBitrate: Boolean = false
    ) {
        // When a selector is given it is passed along; otherwise the call uses named arguments and
        // leaves streamSelector at the controller's default.
        streamSelector?.let {
            repository.startPlayback(stream, streamSelector, crossWatchManager, keepPlaying, limitBitrate)
        } ?: repository.startPlayback(stream, crossWatchManager = crossWatchManager, keepPlaying = keepPlaying, limitBitrate = limitBitrate)
    }

    fun isPlaying() = repository.isPlaying()

    fun mute() {
        repository.mute()
    }

    fun pause() {
        repository.pause()
    }

    fun play() {
        repository.play()
    }

    fun release() {
        repository.release()
    }

    fun setProcessing(value: Boolean) {
        (processing as MutableLiveData<Boolean>).value = value
    }

    fun setKeepPlaying(keepPlaying: Boolean) {
        // Writes straight to the controller's property; nothing is stored in this view model.
        repository.keepPlaying = keepPlaying
    }

    /**
     * muted mirrors repository.muted. A null value counts as false and takes the else
     * branch.
     */
    val playerClickListener = View.OnClickListener {
        if (muted.value == true) unmute() else mute()
    }

    fun unmute() {
        repository.unmute()
    }
}
