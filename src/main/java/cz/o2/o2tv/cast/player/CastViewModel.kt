/*
 * Binds the playback UI to a ChromecastController and a PlaybackViewModel. It re-exposes their
 * LiveData, supplies click, seek-bar and bitrate handlers, and forwards position and media updates
 * from the controller into the playback view model. connect() must run before anything else, since
 * it creates both lateinit collaborators and registers the two forever-observers. onCleared()
 * removes those observers and disconnects the controller. Seek requests from the UI reach
 * controller.seek as a fraction of the whole, either directly from the seek bar or through seekTo,
 * which is passed as a callback to castControlsController.
 */
package cz.o2.o2tv.cast.player

import android.app.Application
import android.view.View
import android.widget.SeekBar
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cz.o2.o2tv.cast.hls.TrackInfo
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.playback.ChromecastController
import cz.o2.o2tv.cast.playback.PlaybackViewModel

abstract class CastViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var controller: ChromecastController
    private lateinit var castControlsController: PlaybackViewModel

    /**
     * Each getter reads its collaborator at access time, so reading any of these properties before
     * connect() throws, because the lateinit field is still unset.
     */
    val connectingState: LiveData<Boolean>
        get() = controller.muted
    val bitrates: LiveData<List<TrackInfo>>
        get() = controller.audioTracks
    val position: LiveData<Int>
        get() = controller.bitrate
    val timeProgress: LiveData<Pair<Long, Long>>
        get() = controller.playbackPosition
    val castConnected: LiveData<Boolean>
        get() = castControlsController.canFastForward
    val castAvailable: LiveData<Boolean>
        get() = castControlsController.isLive
    val castLoading: LiveData<Boolean>
        get() = castControlsController.canRewind
    val castError: LiveData<Boolean>
        get() = castControlsController.isPlayable
    val mediaData: LiveData<MediaData>
        get() = controller.mediaData
    /**
     * These getters return the private listeners declared below, so every read hands out the same
     * instance.
     */
    val castClickListenerProperty: View.OnClickListener
        get() = castClickListener
    val settingsClickListenerProperty: View.OnClickListener
        get() = settingsClickListener
    val rewindClickListenerProperty: View.OnClickListener
        get() = rewindClickListener
    val forwardClickListenerProperty: View.OnClickListener
        get() = forwardClickListener
    val startClickListenerProperty: View.OnClickListener
        get() = startClickListener
    val seekBarListenerProperty: SeekBar.OnSeekBarChangeListener
        get() = seekBarListener
    val seekPositionProperty: LiveData<Int>
        get() = seekPosition
    val bitrateCallbackProperty: (MediaData.Bitrate) -> Unit
        get() = bitrateCallback
    val stopClickListenerProperty: View.OnClickListener
        get() = stopClickListener
    val playbackState: LiveData<Boolean>
        get() = controller.playbackFinished
    val tracks: LiveData<List<TrackInfo>>
        get() = controller.subtitleTracks

    private val startClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            controller.pause()
        }
    }

    private val stopClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            controller.toggleMute()
        }
    }

    private val rewindClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            // seekTo is passed as a function reference, so castControlsController can send a
            // computed fraction back to controller.seek.
            castControlsController.seekBackward(this@CastViewModel::seekTo)
        }
    }

    private val forwardClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            castControlsController.seekToStart(this@CastViewModel::seekTo)
        }
    }

    private val castClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            castControlsController.seekForward(this@CastViewModel::seekTo)
        }
    }

    private val settingsClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            castControlsController.seekToEnd(this@CastViewModel::seekTo)
        }
    }

    /**
     * Routes a chosen bitrate to controller.setBitrate through selectBitrate.
     */
    private val bitrateCallback: (MediaData.Bitrate) -> Unit = { this@CastViewModel.selectBitrate(it) }
    private val seekPosition: MutableLiveData<Int> = MutableLiveData()
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Only user drags are published, so progress set by code does not echo into
            // seekPosition.
            if (fromUser) {
                seekPosition.value = progress
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        // The seek fires once, when the touch is released, as progress divided by max; for
        // example, progress 30 of max 120 seeks to 0.25.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            val progress = seekBar?.progress ?: 0
            val max = seekBar?.max ?: progress
            this@CastViewModel.seekTo(progress.toDouble() / max.toDouble())
        }
    }

    /**
     * Forwards each non-null pair from timeProgress to updateProgress as its first and second
     * arguments; null values are dropped.
     */
    private val positionObserver: Observer<Pair<Long, Long>> = object : Observer<Pair<Long, Long>> {
        override fun onChanged(value: Pair<Long, Long>?) {
            if (value != null) {
                castControlsController.updateProgress(value.first, value.second)
            }
        }
    }
    private val mediaObserver: Observer<MediaData> = object : Observer<MediaData> {
        override fun onChanged(it: MediaData?) {
            // Passes the value straight through, null included.
            castControlsController.setCurrentMedia(it)
        }
    }

    /**
     * Observers added with observeForever stay registered until they are removed, so they are
     * detached here before the controller disconnects. This step assumes that connect() has run.
     */
    override fun onCleared() {
        timeProgress.removeObserver(positionObserver)
        mediaData.removeObserver(mediaObserver)
        controller.disconnect()
    }

    fun release() {
        controller.play()
    }

    fun stop() {
        controller.stop()
    }

    open fun connect() {
        val app = getApplication<Application>()
        // controller must be assigned before the two observeForever calls, because timeProgress
        // and mediaData read it.
        this.controller = ChromecastController(app)
        this.castControlsController = PlaybackViewModel()

        timeProgress.observeForever(positionObserver)
        mediaData.observeForever(mediaObserver)
    }

    /**
     * Passes the start offset in milliseconds straight to the controller.
     */
    fun loadMedia(mediaData: MediaData, milliseconds: Long) {
        controller.loadMedia(mediaData, milliseconds)
    }

    /**
     * fraction is a share of the full length, as computed by the seek-bar listener.
     */
    fun seekTo(fraction: Double) {
        controller.seek(fraction)
    }

    fun selectBitrate(bitrate: MediaData.Bitrate) {
        controller.setBitrate(bitrate)
    }
}
