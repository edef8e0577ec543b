package cz.o2.o2tv.cast.playback

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.cast.ChromecastHelper
import cz.o2.o2tv.cast.listener.ChromecastService
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.hls.TrackInfo as HlsMediaTrack

/**
 * A controller for playback on a Chromecast.
 * This is the class that is supposed to be used for controlling the playback on the Chromecast device.
 * @param mApplication The Application.
 */
class ChromecastController(private val mApplication: Application) {

    private val _mediaData: MutableLiveData<MediaData> = MutableLiveData()
    private val _audioTracks: MutableLiveData<List<HlsMediaTrack>> = MutableLiveData()
    private val _subtitleTracks: MutableLiveData<List<HlsMediaTrack>> = MutableLiveData()
    private val _playbackPosition: MutableLiveData<Pair<Long, Long>> = MutableLiveData()
    private val _bitrate: MutableLiveData<Int> = MutableLiveData()
    private val _volume: MutableLiveData<Double> = MutableLiveData()
    private val _muted: MutableLiveData<Boolean> = MutableLiveData()
    private val _playbackFinished: MutableLiveData<Boolean> = MutableLiveData()

    private var serviceMessenger: Messenger? = null
    private val mMessenger by lazy {
        // Created on first use. The Handler takes the looper of the thread that first reads this
        // property, normally the main thread in onServiceConnected, and the LiveData value setters
        // in dispatchMessage rely on that thread.
        Messenger(Handler(Handler.Callback { dispatchMessage(it) }))
    }

    private var isBound = false

    private val mConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                serviceMessenger = Messenger(service)
                try {
                    // Registering with replyTo is what lets the service send updates back to this
                    // controller. If the send fails, no updates arrive and nothing reports it.
                    serviceMessenger?.send(ChromecastService.registerClientMessage().apply {
                        replyTo = mMessenger
                    })
                } catch (e: RemoteException) {
                }
            }

            override fun onServiceDisconnected(className: ComponentName) {
                // After this, sendMessage drops every command until the service connects again.
                serviceMessenger = null
            }
        }
    }

    /**
     * A [LiveData] with currently available audio tracks.
     */
    val audioTracks : LiveData<List<HlsMediaTrack>>
        get() = _audioTracks
    /**
     * A [LiveData] with currently available subtitle tracks.
     */
    val subtitleTracks : LiveData<List<HlsMediaTrack>>
        get() = _subtitleTracks
    /**
     * A [LiveData] with the current state of the player being muted.
     */
    val muted : LiveData<Boolean>
        get() = _muted
    /**
     * A [LiveData] containing the currently selected video bitrate of the player.
     */
    val bitrate : LiveData<Int>
        get() = _bitrate
    /**
     * A [LiveData] with the current playback position.
     */
    val playbackPosition : LiveData<Pair<Long, Long>>
        get() = _playbackPosition
    /**
     * A [LiveData] with the current [MediaData] being played.
     */
    val mediaData : LiveData<MediaData>
        get() = _mediaData
    /**
     * A [LiveData] with the current state of the playback in the player being finished.
     */
    val playbackFinished : LiveData<Boolean>
        get() = _playbackFinished

    /**
     * The binding lasts from construction onward, so disconnect must be called to release it.
     */
    init {
        // Bind to the service as soon as the controller is created
        bindToService(mApplication)
    }

    /**
     * Asks the Chromecast service to load the given [MediaData], starting at [startPosition].
     */
    fun loadMedia(mediaData: MediaData, startPosition: Long) {
        // The start position travels inside the MediaData that is sent, not as a separate
        // argument.
        sendMessage(ChromecastService.loadMediaMessage(mediaData.copy(playPositionMs = startPosition)))
    }

    /**
     * Unregisters from and unbinds the Chromecast service.
     */
    fun disconnect() {
        unbindFromService(mApplication)
    }

    /**
     * Sets the volume of the playback on the Chromecast device.
     * @param level The desired volume.
     */
    fun setVolume(level: Double) {
        sendMessage(ChromecastService.setVolumeMessage(level))
    }

    /**
     * Seeks the playback on the Chromecast device to the given fraction of the duration.
     */
    fun seek(position: Double) {
        sendMessage(ChromecastService.seekMessage(position))
    }

    /**
     * Mutes or unmutes the Chromecast device.
     */
    fun toggleMute() {
        sendMessage(ChromecastService.toggleVolumeMessage())
    }

    /**
     * Sets the bitrate of the video playback on the Chromecast device.
     */
    fun setBitrate(bitrate: MediaData.Bitrate) {
        sendMessage(ChromecastService.bitrateMessage(bitrate))
    }

    /**
     * Starts the media playback on the Chromecast device.
     */
    fun play() {
        sendMessage(ChromecastService.togglePlaybackMessage())
    }

    /**
     * Pauses the media playback on the Chromecast device.
     */
    fun pause() {
        sendMessage(ChromecastService.togglePlaybackMessage())
    }

    /**
     * Stops the media playback on the Chromecast device and exits the receiver player screen.
     */
    fun stop() {
        sendMessage(ChromecastService.stopCastMessage())
    }

    /**
     * Helper function to bind to the Chromecast service.
     */
    private fun bindToService(context: Context) {
        context.bindService(
            Intent(
                context,
                ChromecastHelper.chromecastOptions.chromecastServiceImplementationClass
            ), mConnection, Context.BIND_AUTO_CREATE
        )
        // This is set whatever bindService returns, and it guards unbindFromService so that a
        // repeated disconnect does nothing.
        isBound = true
    }

    /**
     * Unregisters from the Chromecast service and unbinds it.
     */
    private fun unbindFromService(context: Context) {
        if (isBound) {
            // Unregister only while connected, using the same replyTo messenger that was
            // registered.
            if (serviceMessenger != null) {
                try {
                    serviceMessenger?.send(ChromecastService.unregisterClientMessage().apply {
                        replyTo = mMessenger
                    })
                } catch (e: RemoteException) {
                }
            }
            // Unbind only after the unregister message has been sent, because the messenger is
            // unusable once the connection is gone.
            context.unbindService(mConnection)
            isBound = false
        }
    }

    /**
     * Handles the messages received from [ChromecastService] and updates the matching [LiveData].
     */
    @Suppress("UNCHECKED_CAST")
    private fun dispatchMessage(message: Message?): Boolean {
        val data = message?.obj
        // A null message is reported as unhandled.
        when (message?.what ?: return false) {
            106 -> _playbackFinished.value = true
            // These casts are unchecked, so a payload of another type throws ClassCastException
            // here. Media data may be null.
            103 -> _playbackPosition.value = data as Pair<Long, Long>
            102 -> _mediaData.value = data as MediaData?
            104 -> _volume.value = data as Double
            105 -> _bitrate.value = data as Int
            107 -> _muted.value = data as Boolean
            else -> return false
        }
        // Returning true tells the Handler the message was consumed, so its own handleMessage is
        // skipped.
        return true
    }

    /**
     * Simple helper function to send [Message] via [serviceMessenger] if possible.
     * @param message A [Message] to be sent.
     */
    private fun sendMessage(message: Message) {
        try {
            // Before the connection exists or after it drops, the message is silently lost. A
            // RemoteException is ignored the same way.
            serviceMessenger?.send(message)
        } catch (e: RemoteException) {}
    }
}
