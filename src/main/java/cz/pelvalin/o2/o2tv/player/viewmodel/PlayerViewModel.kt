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

/**
 * Exposes PlayerController state to the view. Only processing is owned here, and it changes only
 * through setProcessing.
 */
open class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: PlayerController = PlayerController(application.applicationContext)

    val player: LiveData<SimpleExoPlayer?> = repository.player
    val loading: LiveData<Boolean> = repository.loading
    val streamInfo: LiveData<TrackFormats> = repository.trackFormats
    val currentStream: LiveData<MediaStream?> = repository.currentStream
    val isBusy: LiveData<Boolean> = repository.streamUnavailable
    val processing: LiveData<Boolean> = MutableLiveData()
    val playingState: LiveData<Boolean> = repository.muted
    val errors: LiveData<LinkedList<Throwable>> = repository.errors

    /**
     * Each selection listener passes the choice to repository first, then clears processing.
     */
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

    val analytics: PlaybackSelectionListener = repository.bitrateListener

    /**
     * With a null streamSelector, startPlayback is called without that argument, so the
     * repository's default for it applies rather than an explicit null.
     */
    open fun init(
            stream: MediaStream,
            streamSelector: StreamSelector? = null,
            crossWatchManager: CrossWatchManager2? = null,
            playWhenReady: Boolean = false,
            muted: Boolean = false
    ) {
        streamSelector?.let {
            repository.startPlayback(stream, streamSelector, crossWatchManager, playWhenReady, muted)
        } ?: repository.startPlayback(stream, playerCallback = crossWatchManager, keepPlaying = playWhenReady, limitBitrate = muted)
    }

    fun isPlaying() = repository.isPlaying()

    fun play() {
        repository.mute()
    }

    fun seekForward() {
        repository.pause()
    }

    fun seekBack() {
        repository.play()
    }

    fun reset() {
        repository.release()
    }

    /**
     * Uses LiveData.setValue, so this must run on the main thread.
     */
    fun setProcessing(value: Boolean) {
        (processing as MutableLiveData<Boolean>).value = value
    }

    fun setAutoplay(autoplay: Boolean) {
        repository.keepPlaying = autoplay
    }

    /**
     * playingState mirrors repository.muted. A null value counts as false and takes the else
     * branch.
     */
    val playerClickListener = View.OnClickListener {
        if (playingState.value == true) pause() else play()
    }

    fun pause() {
        repository.unmute()
    }
}
