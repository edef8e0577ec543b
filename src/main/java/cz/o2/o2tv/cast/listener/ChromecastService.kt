/*
 * Bound Android service that relays commands from UI clients, sent through a Messenger, to the
 * current Cast session, and broadcasts playback state back to every registered client. Most
 * commands go through ifConnectedElse, which runs the action only when a session is connected and
 * otherwise broadcasts an error. Cast state changes attach or detach the media-client, progress
 * and volume listeners. Their callbacks update the shared mediaData, playPositionMs and loaded
 * fields and send META, PROGRESS, PLAYER_STATE, VOLUME and MUTE messages. Loading runs
 * loadMediaData, then loadMasterPlaylist, which parses the HLS variants off the main thread, then
 * buildMediaInfo and loadMediaInfo. When an item ends, requestNextMedia asks the subclass's
 * CastLauncher for the next one, and the loaded flag keeps it from asking twice for one ending.
 */
package cz.o2.o2tv.cast.listener

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import cz.o2.o2tv.cast.CastRouteManager
import cz.o2.o2tv.cast.ChromecastHelper
import cz.o2.o2tv.cast.SafeCastContextProvider
import cz.o2.o2tv.cast.hls.HlsPlaylistParser
import cz.o2.o2tv.cast.launcher.CastLauncher
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.model.MediaKind
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread
import java.util.concurrent.TimeUnit

/**
 * Subclasses only supply the CastLauncher. Results of background work are moved back with
 * runOnUiThread or uiThread before they touch the state fields below.
 */
abstract class ChromecastService : Service() {
    /**
     * The provider may return null. Every use is null-safe, so without a context the cast commands
     * do nothing.
     */
    private val castContext by lazy {
        SafeCastContextProvider
                .getCastContext(application)
    }
    /**
     * Only setMediaData assigns this, so every change is also broadcast to clients.
     */
    private var mediaData: MediaData? = null
    /**
     * Last position broadcast to clients. changeBitrate resumes from it, and sendStateTo reports
     * it to new clients.
     */
    private var playPositionMs: Long = 0L
    /**
     * True once the next item has been requested for the current ending. onStatusUpdated clears it
     * when the player reports PLAYING, so the next ending can trigger again.
     */
    private var loaded: Boolean = false
    /**
     * One second, the same interval passed to addProgressListener. STARTOVER positions are
     * advanced by this much on each progress tick.
     */
    private val progressIntervalMs = TimeUnit.SECONDS.toMillis(1)

    abstract fun getMediaDataSource(): CastLauncher

    /**
     * Clients bind to reach the Messenger. All commands arrive through it.
     */
    override fun onBind(intent: Intent?): IBinder = messenger.binder

    /**
     * Calls the listener once with the current state, so a session that is already connected gets
     * its listeners attached without waiting for a state change.
     */
    override fun onCreate() {
        castContext?.apply {
            addCastStateListener(castStateListener)
            castStateListener.onCastStateChanged(castState)
        }
    }

    override fun onDestroy() {
        castContext?.removeCastStateListener(castStateListener)
        super.onDestroy()
    }

    /**
     * IllegalStateException is caught because the session volume setter can throw when the session
     * is not connected.
     */
    private fun setVolume(volume: Double) {
        try {
            getCurrentSession()?.volume = volume
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * The Handler is built without an explicit Looper, so it uses the Looper of the thread that
     * constructs the service. Each branch returns true when the command is handled. Gated branches
     * return the result of ifConnectedElse, which is false when no session is connected. The casts
     * on msg.obj expect MediaData for LOAD_MEDIA, Double for SEEK and SET_VOLUME, and Bitrate for
     * BITRATE.
     */
    private val messenger = Messenger(
            Handler(
                    object : Handler.Callback {
                        override fun handleMessage(msg: Message?): Boolean {
                            if (msg == null) {
                                return false
                            }
                            return when (msg.what) {
                                REGISTER_CLIENT -> {
                                    val replyTo = msg.replyTo
                                    clients.add(replyTo)
                                    // A newly registered client gets a full snapshot of the state
                                    // at once, instead of waiting for the next change.
                                    sendStateTo(replyTo)
                                    true
                                }
                                UNREGISTER_CLIENT -> {
                                    // Messenger equality compares the underlying binder, so a
                                    // different Messenger wrapping the same binder still removes
                                    // the registered one.
                                    clients.remove(msg.replyTo)
                                    true
                                }
                                LOAD_MEDIA -> ifConnectedElse {
                                    loadMediaData(msg.obj as MediaData)
                                }
                                STOP_CAST -> {
                                    stopCast()
                                    true
                                }
                                TOGGLE_PLAYBACK -> ifConnectedElse {
                                    togglePlayback()
                                }
                                SEEK -> ifConnectedElse {
                                    seekTo(msg.obj as Double)
                                }
                                BITRATE -> ifConnectedElse {
                                    changeBitrate(msg.obj as MediaData.Bitrate)
                                }
                                SET_VOLUME -> ifConnectedElse {
                                    setVolume(msg.obj as Double)
                                }
                                TOGGLE_VOLUME -> ifConnectedElse {
                                    toggleMute()
                                }
                                else -> {
                                    false
                                }
                            }
                        }
                    }
            )
    )

    /**
     * Iterated backwards in broadcast so that removing a dead client does not skip the next one.
     */
    private var clients: MutableList<Messenger> = ArrayList()

    private fun broadcast(message: Message) {
        // Walking from the end keeps the indices still to visit valid after removeAt.
        for (i in clients.size - 1 downTo 0) {
            try {
                // Each client gets its own copy from Message.obtain. The template message itself
                // is never sent.
                clients[i].send(Message.obtain(message))
            } catch (e: RemoteException) {
                // The client is dead. Remove it from the list.
                clients.removeAt(i)
            } catch (e: IllegalStateException) {
                clients.removeAt(i)
            }
        }
    }

    /**
     * The message is built inside the try block because building it can read session getters that
     * throw IllegalStateException when the session is disconnected. Unlike broadcast, this does
     * not remove a failing client.
     */
    private fun sendSafely(messenger: Messenger, buildMessage: () -> Message) {
        try {
            messenger.send(buildMessage())
        } catch (e: RemoteException) {

        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends five messages in order: media data, progress, volume, player state and mute. Missing
     * values default to 0, 0.0 or false. Each message has its own sendSafely call, so one failure
     * does not stop the rest.
     */
    private fun sendStateTo(messenger: Messenger) {
        sendSafely(messenger) {
            mediaDataMessage(mediaData)
        }
        sendSafely(messenger) {
            progressMessage(playPositionMs, mediaData?.durationMs ?: 0L)
        }
        sendSafely(messenger) {
            volumeMessage(getCurrentSession()?.volume ?: 0.0)
        }
        sendSafely(messenger) {
            playerStateMessage(getRemoteMediaClient()?.playerState ?: 0)
        }
        sendSafely(messenger) {
            muteMessage(getCurrentSession()?.isMute ?: false)
        }
    }

    private val mediaClientListener = object : RemoteMediaClient.Listener {
        override fun onMetadataUpdated() {
        }

        override fun onAdBreakStatusUpdated() {
        }

        override fun onPreloadStatusUpdated() {
        }

        // Reads mediaData back from the current queue item's custom data, which loadMediaInfo and
        // setMediaData store there. Passing false stops the queue item from being rewritten with
        // the data just read from it.
        override fun onQueueStatusUpdated() {
            getRemoteMediaClient()?.currentItem?.customData?.let {
                setMediaData(MediaData.fromJson(it), false)
            }
        }

        override fun onSendingRemoteMediaRequest() {
        }

        // Detects the end of an item: the player is IDLE with reason FINISHED and the next item
        // has not been requested yet. Reaching PLAYING re-arms the check. onProgressUpdate shares
        // the same flag, so only one of the two paths requests the next item.
        override fun onStatusUpdated() {
            val playerState = getRemoteMediaClient()?.playerState ?: MediaStatus.PLAYER_STATE_UNKNOWN
            broadcast(playerStateMessage(playerState))
            val remoteMediaClient = getRemoteMediaClient()
            if (remoteMediaClient != null &&
                    remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_IDLE &&
                    remoteMediaClient.idleReason == MediaStatus.IDLE_REASON_FINISHED &&
                    !loaded
            ) {
                loaded = true
                requestNextMedia()
            } else if (getRemoteMediaClient()?.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                loaded = false
            }
        }
    }

    /**
     * Asks the launcher for the media at offset currentTime, then loads the result starting at the
     * second argument. Example: a live show started 60 minutes ago and the user seeks to 20
     * minutes (1,200,000 ms). seekTo passes 2,400,000 (40 minutes behind live) and 1,200,000.
     */
    private val progressReporter: (Long, Long) -> Unit = { currentTime, duration ->
        mediaData?.let { data ->
            getMediaDataSource().loadMediaAt(data, currentTime, object : CastLauncher.Callback {
                override fun onComplete(mediaData: MediaData) {
                    // The launcher callback may arrive off the main thread, so loading is moved
                    // back to it.
                    this@ChromecastService.runOnUiThread {
                        loadMediaData(mediaData.copy(playPositionMs = duration))
                    }
                }
            })
        }
    }

    /**
     * positionRelative is a fraction of durationMs. Example: 0.5 of 7,200,000 ms gives 3,600,000
     * ms. Both live kinds need startTimeMs, because the `!!` throws when it is null. LIVESTREAM
     * never seeks on the receiver; it either reloads via progressReporter or returns.
     */
    private fun seekTo(positionRelative: Double) {
        mediaData?.let { data ->
            val position = (data.durationMs * positionRelative).toLong()
            val now = System.currentTimeMillis()
            when (data.type) {
                MediaKind.LIVESTREAM -> {
                    // True when the target is earlier than the current live edge, measured from
                    // startTimeMs. A target at or past the live edge is ignored.
                    val flussonicNeedsJump = position < now - data.startTimeMs!!
                    if (flussonicNeedsJump) progressReporter(
                            now - data.startTimeMs!! - position,
                            position
                    )
                    return
                }
                MediaKind.STARTOVER -> {
                    // Example: 3,600,000 ms targeted on a show that started 62 minutes ago leaves
                    // 120,000 ms to the live edge. That is within 180,000, so the live stream is
                    // loaded instead of seeking.
                    if (now - data.startTimeMs!! - position <= TimeUnit.MINUTES.toMillis(3)) { // play live
                        progressReporter(0, 0)
                        return
                    }
                    // The default update flag also writes the new position into the queue item's
                    // custom data, where onProgressUpdate continues counting from it.
                    setMediaData(mediaData?.copy(playPositionMs = position))
                }
                else -> {}
            }
            // Reached only for STARTOVER targets far from live and for the other, non-live kinds.
            getRemoteMediaClient()?.seek(position)
        }
    }

    private fun toggleMute() {
        try {
            getCurrentSession()?.let {
                it.setMute(!it.isMute)
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Swaps the URL for the chosen variant and keeps the last reported position. The whole queue
     * is then reloaded so the receiver fetches the new URL. A value of -1 is the master-playlist
     * entry that loadMasterPlaylist adds.
     */
    private fun changeBitrate(value: MediaData.Bitrate) {
        setMediaData(
                mediaData?.copy(
                        url = value.url,
                        playPositionMs = playPositionMs,
                        currentBitrate = value.value
                )
        )
        loadMediaInfo(buildMediaInfo())
    }

    /**
     * The return value becomes the handler result, so a command sent with no session reports false
     * after the ERROR broadcast.
     */
    private fun ifConnectedElse(action: () -> Unit): Boolean {
        val ok = ChromecastHelper.isSessionConnected(this)
        if (ok) {
            action()
        } else {
            broadcast(errorMessage())
        }
        return ok
    }

    /**
     * Null whenever there is no cast context or no current session. Callers treat null as "do
     * nothing".
     */
    private fun getCurrentSession(): CastSession? =
            castContext
                    ?.sessionManager
                    ?.currentCastSession

    private fun getRemoteMediaClient(): RemoteMediaClient? {
        return getCurrentSession()?.remoteMediaClient
    }

    // One listener object, so that NOT_CONNECTED removes the one CONNECTED added.
    private val progressListener = ProgressForwarder(::onProgressUpdate)

    /**
     * Other cast states, such as CONNECTING, are ignored. If the remote client is still null on
     * CONNECTED, no listener is attached until another CONNECTED arrives.
     */
    private val castStateListener = object : CastStateListener {
        override fun onCastStateChanged(state: Int) {
            when (state) {
                CastState.NOT_CONNECTED -> {
                    getRemoteMediaClient()?.removeListener(mediaClientListener)
                    getRemoteMediaClient()?.removeProgressListener(progressListener)
                    getCurrentSession()?.removeCastListener(castListener)
                }
                CastState.CONNECTED -> {
                    getRemoteMediaClient()?.addListener(mediaClientListener)
                    // The 1000 ms period is assumed by the STARTOVER counting in onProgressUpdate,
                    // which adds progressIntervalMs per tick.
                    getRemoteMediaClient()?.addProgressListener(progressListener, 1000)
                    // Pushes one update at once, so clients do not wait a full interval after
                    // connecting.
                    onProgressUpdate(
                            getRemoteMediaClient()?.approximateStreamPosition ?: 0L,
                            getRemoteMediaClient()?.streamDuration ?: 0L
                    )
                    getCurrentSession()?.addCastListener(castListener)
                }
            }
        }
    }

    /**
     * Volume and mute are broadcast together because the Cast listener reports both through the
     * same callback.
     */
    private val castListener = object : Cast.Listener() {
        override fun onVolumeChanged() {
            try {
                broadcast(volumeMessage(getCurrentSession()?.volume ?: 0.0))
                broadcast(muteMessage(getCurrentSession()?.isMute ?: false))
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Paused or disconnected playback is not reported, so the STARTOVER counter also stops while
     * paused.
     */
    private fun onProgressUpdate(progressMs: Long, durationMs: Long) {
        if (!ChromecastHelper.isSessionConnected(this)) {
            return
        }

        if (getRemoteMediaClient()?.isPlaying != true) {
            return
        }

        mediaData?.also {
            var progress = progressMs
            // Live position is wall-clock time since the show started, so the receiver's own
            // position is ignored.
            if (it.type == MediaKind.LIVESTREAM && it.startTimeMs != null) { // substitute for progressMs
                progress = System.currentTimeMillis() - it.startTimeMs!!
            } else if (it.type == MediaKind.STARTOVER && it.playPositionMs != null) {
                setMediaData(mediaData?.copy(playPositionMs = it.playPositionMs!! + progressIntervalMs))
                progress = it.playPositionMs!!
            }
            playPositionMs = progress

            val mediaDurationMs = mediaData?.durationMs ?: 0L
            broadcast(progressMessage(playPositionMs, mediaDurationMs))

            // Requires a known duration, so items with duration 0 never trigger the next-item
            // request from here.
            if (playPositionMs >= mediaDurationMs && !loaded && mediaDurationMs > 0) {
                loaded = true
                requestNextMedia()
            }
        }
    }

    /**
     * Replaces the receiver queue with a single item and repeat off, starting at mediaData's
     * playPositionMs or 0. The item carries mediaData as custom data so onQueueStatusUpdated can
     * restore it later.
     */
    private fun loadMediaInfo(mediaInfo: MediaInfo) {
        val client = SafeCastContextProvider
                .getCastContext(this@ChromecastService)
                ?.sessionManager
                ?.currentCastSession
                ?.remoteMediaClient
        if (client != null) {
            val mediaItem = MediaQueueItem
                    .Builder(mediaInfo)
                    .setCustomData(mediaData)
                    .build()
            client.queueLoad(
                    // items
                    arrayOf(mediaItem),
                    // start index
                    0,
                    // repeat mode
                    MediaStatus.REPEAT_MODE_REPEAT_OFF,
                    // play position
                    mediaData?.playPositionMs ?: 0L,
                    // extras
                    null
            )
        } else {
            Log.d(TAG, "Trying to play stream without active current cast session")
        }
    }

    /**
     * Parses the master playlist on a background thread. The resulting bitrate list always starts
     * with the master URL as value -1, followed by the variants by descending playlistIndex. The
     * media info is then built and loaded on the main thread. lastBitrate re-selects the
     * previously chosen variant when the new list contains the same index.
     */
    private fun loadMasterPlaylist(lastBitrate: Int) {
        mediaData?.url?.also { masterUrl ->
            doAsync {
                val parser = HlsPlaylistParser(masterUrl, OkHttpClient())
                parser.loadPlaylists()
                val bitrateList = ArrayList<MediaData.Bitrate>()
                bitrateList.add(MediaData.Bitrate(-1, masterUrl)) // fallback to master

                val mediaPlaylists = parser.mediaPlaylists.sortedByDescending { it.playlistIndex }.map {
                    MediaData.Bitrate(it.playlistIndex, it.url)
                }
                bitrateList.addAll(mediaPlaylists)

                uiThread {
                    // The flag is false because the queue is reloaded right after, which stores
                    // the final data anyway.
                    setMediaData(mediaData?.copy(availableBitrateList = bitrateList), false)

                    // Restore last bitrate instead of the saved one
                    if (lastBitrate != -1) {
                        // Example: a previous currentBitrate of 2 and a new list containing index
                        // 2 switch url to that variant. With no match, the URL from the loaded
                        // data is kept.
                        mediaData?.availableBitrateList
                                ?.firstOrNull { it.value == lastBitrate }
                                ?.also {
                                    setMediaData(mediaData?.copy(url = it.url, currentBitrate = it.value), false)
                                }
                    }

                    // Built from mediaData and loaded on the main thread.
                    val info = buildMediaInfo()
                    loadMediaInfo(info)
                }
            }
        } ?: run {
            Log.d(TAG, "No URL to load HLS master playlist manifest")
        }
    }

    /**
     * Both LIVESTREAM and STARTOVER are sent as live streams, and every item is declared as an HLS
     * playlist. With no mediaData, the URL and titles are null.
     */
    private fun buildMediaInfo(): MediaInfo {
        val movieMetadata = MediaMetadata().apply {
            putString(MediaMetadata.KEY_TITLE, mediaData?.title)
            putString(MediaMetadata.KEY_SUBTITLE, mediaData?.subtitle)
        }
        val streamType = when (mediaData?.type) {
            MediaKind.LIVESTREAM -> MediaInfo.STREAM_TYPE_LIVE
            MediaKind.STARTOVER -> MediaInfo.STREAM_TYPE_LIVE
            else -> MediaInfo.STREAM_TYPE_BUFFERED
        }
        return MediaInfo.Builder(mediaData?.url)
                .setStreamType(streamType)
                .setMetadata(movieMetadata)
                .setContentType("application/vnd.apple.mpegurl")
                .build()
    }

    /**
     * The old bitrate is read before mediaData is replaced, so the user's chosen quality carries
     * over to the new item. -1 means there is none.
     */
    private fun loadMediaData(data: MediaData) {
        val lastBitrate: Int = mediaData?.currentBitrate ?: -1
        setMediaData(data, false)
        loadMasterPlaylist(lastBitrate)
    }

    /**
     * The launcher picks the item after the current one. A null answer ends casting, and a new
     * item always starts at 0.
     */
    private fun requestNextMedia() {
        mediaData?.let { data ->
            getMediaDataSource().loadMedia(
                    data,
                    object : CastLauncher.MediaListener {
                        override fun onSelected(mediaData: MediaData?) {
                            this@ChromecastService.runOnUiThread {
                                if (mediaData != null) loadMediaData(mediaData.copy(playPositionMs = 0L))
                                else stopCast()
                            }
                        }
                    }
            )
        }
    }

    /**
     * By default this also rewrites the current queue item's custom data without reloading
     * playback. Pass false when the queue is about to be reloaded or the data was just read from
     * it.
     */
    private fun setMediaData(value: MediaData?, updateCurrentCastSession: Boolean = true) {
        mediaData = value
        broadcast(mediaDataMessage(mediaData))

        if (updateCurrentCastSession) {
            // Update the currently played media item in the queue.
            getRemoteMediaClient()?.also { remoteMediaClient ->
                remoteMediaClient.currentItem?.also { currentItem ->
                    remoteMediaClient.queueUpdateItems(
                            arrayOf(
                                    MediaQueueItem
                                            .Builder(currentItem)
                                            .setCustomData(mediaData)
                                            .build()
                            ), null
                    )
                }
            }
        }
    }

    /**
     * Selects a null route and tells clients to close their controller.
     */
    private fun stopCast() {
        CastRouteManager.instance.selectRoute(null)
        broadcast(closeControllerMessage())
    }

    private fun togglePlayback() {
        getRemoteMediaClient()?.also {
            it.togglePlayback()
        }
    }

    /**
     * Codes 1 to 9 are commands from clients. 101 to 107, offset by META_BASE, are messages to
     * clients, so the two ranges cannot clash. Only the command builders are public.
     */
    companion object {
        private const val TAG = "ChromecastService"
        private const val META_BASE = 100
        private const val ERROR = META_BASE + 1
        private const val META = META_BASE + 2
        private const val PROGRESS = META_BASE + 3
        private const val VOLUME = META_BASE + 4
        private const val PLAYER_STATE = META_BASE + 5
        private const val CLOSE_CONTROLLER = META_BASE + 6
        private const val MUTE = META_BASE + 7
        private const val REGISTER_CLIENT = 1
        private const val UNREGISTER_CLIENT = 2
        private const val LOAD_MEDIA = 3
        private const val STOP_CAST = 4
        private const val TOGGLE_PLAYBACK = 5
        private const val SEEK = 6
        private const val BITRATE = 7
        private const val SET_VOLUME = 8
        private const val TOGGLE_VOLUME = 9

        /**
         * The concrete class comes from the Chromecast options because this class is abstract.
         */
        private fun startService(context: Context) {
            context.startService(
                    Intent(
                            context,
                            ChromecastHelper.chromecastOptions.chromecastServiceImplementationClass
                    )
            )
        }

        private fun stopService(context: Context) {
            context.stopService(
                    Intent(
                            context,
                            ChromecastHelper.chromecastOptions.chromecastServiceImplementationClass
                    )
            )
        }

        private fun errorMessage(): Message = Message.obtain(null, ERROR)

        private fun mediaDataMessage(mediaData: MediaData?): Message =
                Message.obtain(null, META, mediaData)

        /**
         * Progress and duration travel together in obj as a Pair of milliseconds.
         */
        private fun progressMessage(progressMs: Long, durationMs: Long): Message =
                Message.obtain(null, PROGRESS, progressMs to durationMs)

        private fun volumeMessage(value: Double): Message = Message.obtain(null, VOLUME, value)

        private fun playerStateMessage(playerState: Int): Message =
                Message.obtain(null, PLAYER_STATE, playerState)

        private fun closeControllerMessage(): Message = Message.obtain(null, CLOSE_CONTROLLER)

        private fun muteMessage(isMute: Boolean): Message = Message.obtain(null, MUTE, isMute)

        fun registerClientMessage(): Message = Message.obtain(null, REGISTER_CLIENT)

        fun unregisterClientMessage(): Message = Message.obtain(null, UNREGISTER_CLIENT)

        fun loadMediaMessage(mediaData: MediaData): Message =
                Message.obtain(null, LOAD_MEDIA, mediaData)

        fun stopCastMessage(): Message = Message.obtain(null, STOP_CAST)

        fun seekMessage(progressRelative: Double): Message =
                Message.obtain(null, SEEK, progressRelative)

        fun togglePlaybackMessage(): Message = Message.obtain(null, TOGGLE_PLAYBACK)

        fun toggleVolumeMessage(): Message = Message.obtain(null, TOGGLE_VOLUME)

        fun setVolumeMessage(volume: Double): Message = Message.obtain(null, SET_VOLUME, volume)

        fun bitrateMessage(bitrate: MediaData.Bitrate): Message =
                Message.obtain(null, BITRATE, bitrate)

        /**
         * Ties the service's lifetime to the cast connection: CONNECTED starts it and
         * NOT_CONNECTED stops it. The application context is used so that no Activity is held by
         * the listener.
         */
        fun registerCastStateListener(context: Context) {
            SafeCastContextProvider.getCastContext(context.applicationContext)
                    ?.addCastStateListener {
                        when (it) {
                            CastState.NOT_CONNECTED -> stopService(context.applicationContext)
                            CastState.CONNECTED -> startService(context.applicationContext)
                        }
                    }
        }
    }
}
