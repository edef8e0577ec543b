/*
 * Wraps an ExoPlayer instance so that callers can start a stream, control it and watch its state
 * through LiveData fields. startPlayback must run first: it builds the media source for the
 * stream's protocol and URI, creates the player with a track selector and bandwidth meter that
 * every player built here shares, and wires up the connectivity monitor, stream selector and
 * refresher. Player events come back through playerListener into the loading, playbackState,
 * trackFormats and errors fields, and an HTTP failure can rebuild the player on the stream's next
 * URI. When a stream ends, a bitrate is picked or the connection returns, the stream selector is
 * asked for a stream, which is then reloaded on the main thread. release must be called last to
 * detach the observers and free the player.
 */
package cz.pelvalin.o2.o2tv.player.controller

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import cz.pelvalin.o2.o2tv.player.connectivity.ConnectivityMonitor
import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2 as CrossWatchManager
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector
import cz.pelvalin.o2.o2tv.player.listeners.DrmEventListener as BaseDrmEventListener
import cz.pelvalin.o2.o2tv.player.listeners.MediaSourceListener as BaseMediaSourceListener
import cz.pelvalin.o2.o2tv.player.listeners.PlaybackSelectionListener
import cz.pelvalin.o2.o2tv.player.model.Protocol
import cz.pelvalin.o2.o2tv.player.model.RootLocaleHolder
import cz.pelvalin.o2.o2tv.player.model.SelectableValue
import cz.pelvalin.o2.o2tv.player.model.MediaStream as Stream
import cz.pelvalin.o2.o2tv.player.model.StreamType
import cz.pelvalin.o2.o2tv.player.model.TrackFormats
import cz.pelvalin.o2.o2tv.player.playererror.PlayerException
import cz.pelvalin.o2.o2tv.player.playererror.PlayerReleaseException
import cz.pelvalin.o2.o2tv.player.playererror.PlayerStateException
import cz.pelvalin.o2.o2tv.player.trackutils.RendererTypeUtilsKt.determineRendererTypeIndex
import java.util.LinkedList
import java.util.Locale

/**
 * Main class controlling stream playback.
 * Instances of this class are responsible for displaying streams to output view and firing relevant events.
 */
class PlayerController(application: Context) {

    private val context = application
    /**
     * Bound to the main looper, so that LiveData values set in posted blocks are written on the
     * main thread, whichever thread a callback arrives on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One meter is shared by the HTTP data sources and by every player built, so bandwidth
     * estimates carry over when the player is rebuilt.
     */
    private val bandwidthMeter = DefaultBandwidthMeter.Builder(application).build()
    /**
     * One selector is reused by every player created here, so parameters set on it (bitrate cap,
     * preferred languages, overrides, disabled renderers) outlive a player rebuild.
     */
    private val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory())
    private val dataSourceFactory = DefaultHttpDataSourceFactory(
            Util.getUserAgent(application, "O2 Tv Player"),
            bandwidthMeter)

    /**
     * Last manual video bitrate limit; Int.MAX_VALUE means no manual limit. onTracksChanged uses
     * it to mark the matching bitrate entry again after the tracks change.
     */
    private var maxBitrate = Int.MAX_VALUE

    /**
     * When set, playback is paused and an error reported as soon as the network connection is not suitable.
     */
    var keepPlaying = false
    private var mediaSource: MediaSource? = null
    private lateinit var connectivityMonitor: ConnectivityMonitor
    private var streamRefresher: StreamRefresher? = null
    /**
     * Set when the player goes idle while the connection is down, so that the refresher resumes
     * playback after reconnecting only if the user still wanted it to play.
     */
    private var reconnecting = false
    private lateinit var streamSelector: StreamSelector
    private var crossWatchManager: CrossWatchManager? = null
    /**
     * Index into the current stream's uris list; createMediaSource reads it, and HTTP errors
     * advance it to try the next URI.
     */
    private var streamIndex = 0
    private var mediaSourceListener: MediaSourceListener? = null
    private var drmListener: DrmEventListener? = null

    private val playerListener = object : Player.EventListener {
        override fun onSeekProcessed() {
            // The position is handed over in whole seconds, e.g. 90 500 ms becomes 90.
            if (currentStream.value?.type == StreamType.TIMESHIFT || currentStream.value?.type == StreamType.VOD)
                player.value?.let {
                    crossWatchManager?.seekTo(it.currentPosition / 1000)
                }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // With keepPlaying set, any attempt to play off Wi-Fi is stopped at once and reported
            // as a PlayerReleaseException; the rest of the handling is skipped.
            if (playWhenReady && keepPlaying && !connectivityMonitor.isWifi()) {
                pause()
                addError(PlayerReleaseException())
                return
            }
            // The cross-watch manager only hears state changes for timeshift and VOD streams; live
            // streams are not forwarded.
            crossWatchManager?.apply {
                if (currentStream.value?.type == StreamType.TIMESHIFT || currentStream.value?.type == StreamType.VOD)
                    onPlayerStateChanged(playWhenReady, playbackState)
            }
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    (loading as MutableLiveData).value = true
                    reconnecting = false
                }
                Player.STATE_READY -> {
                    (loading as MutableLiveData).value = false
                    reconnecting = false
                }
                Player.STATE_IDLE -> {
                    // Playback stopped by a lost connection is resumed after reconnecting
                    if (connectivityMonitor.connected.value == false) reconnecting = true
                    (loading as MutableLiveData).value = false
                }
                Player.STATE_ENDED -> {
                    (loading as MutableLiveData).value = false
                }
            }
            // Reconnection is only wanted while the user wants playback. For example, idle with no
            // connection and playWhenReady true leaves it true, and refreshStream later reloads
            // with play; if playWhenReady is false it is cleared.
            reconnecting = reconnecting && playWhenReady
            (this@PlayerController.playbackState as MutableLiveData).value = playbackState
        }

        @Suppress("MoveVariableDeclarationIntoWhen")
        override fun onPlayerError(error: ExoPlaybackException) {
            // Only the cause is checked, so HTTP failures from the data source can be told apart
            // from other playback errors.
            val exception = error?.cause
            if (exception is HttpDataSource.InvalidResponseCodeException
                    || exception is HttpDataSource.HttpDataSourceException
            ) {
                // Tries the stream's next URI before reporting. With 3 URIs, a failure on index 0
                // moves to 1 and rebuilds; a failure on index 2 gives 3, which is not below 3, so
                // the error is reported. Without uris the bound is -1 and nothing is retried.
                streamIndex++
                if (streamIndex < currentStream.value?.uris?.size ?: -1) {
                    createPlayer(currentStream.value!!, streamIndex)
                    play()
                    return
                }
            }
            addError(error ?: PlayerStateException())
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray,
        ) {
            // Only the first preferred language in each list is used to mark the matching
            // selectable entry.
            val preferredAudioLanguage = trackSelector.parameters.preferredAudioLanguages.firstOrNull()
            val preferredTextLanguage = trackSelector.parameters.preferredTextLanguages.firstOrNull()
            val formats = TrackFormats.Companion.createFromTracks(player.value, trackSelector.currentMappedTrackInfo)
            // Keeps the text renderer enabled only while a preferred text language is set.
            setTextTrackEnabled(preferredTextLanguage != null)
            formats.videoBitrates?.let { applyTrackSelectionTo(it, maxBitrate) }
            // Marks each audio entry whose language matches the preference; with no preference
            // only the first entry is marked.
            formats.audioLocales?.forEachIndexed { index, selectableValue ->
                if (preferredAudioLanguage == selectableValue.value.language
                        || preferredAudioLanguage == null && index == 0)
                    selectableValue.isSelected = true
            }
            // With no preferred text language the entry holding the root locale is marked, the
            // same value setPreferredTextLanguage treats as no subtitles.
            formats.subtitleLocales?.forEach { selectableValue ->
                if (preferredTextLanguage == selectableValue.value.language
                        || (preferredTextLanguage == null && selectableValue.value == RootLocaleHolder.getRoot()))
                    selectableValue.isSelected = true
            }
            (trackFormats as MutableLiveData).value = formats
        }
    }
    /**
     * Forwards connection changes to the refresher; it is null until startPlayback and again after
     * release.
     */
    private val networkObserver = object : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            streamRefresher?.onConnectionChanged(t)
        }
    }
    private val playbackStateObserver = object : Observer<Int> {
        override fun onChanged(t: Int?) {
            // At the end of a stream the selector is asked for what follows, and loading stays
            // true until it answers. A null answer flags the stream as unavailable instead of
            // reloading.
            if (t == Player.STATE_ENDED) {
                (loading as MutableLiveData).value = true
                streamSelector.prepareStream(currentStream.value!!,
                        object : StreamSelector.StreamCallback {
                            override fun onStreamPrepared(stream: Stream?) {
                                // setValue on LiveData must run on the main thread, so the result
                                // is posted there whichever thread the selector calls back on.
                                mainHandler.post {
                                    (loading as MutableLiveData).value = false
                                    stream?.let {
                                        reloadStream(it, true)
                                    } ?: run {
                                        (streamUnavailable as MutableLiveData)
                                                .value = true
                                    }
                                }
                            }
                        })
            }
        }
    }
    private val playWhenReadyObserver = object : Observer<Int> {
        override fun onChanged(t: Int?) {
            // Reacts to network type changes: while keepPlaying is set and the player wants to
            // play, any type other than 1 pauses playback and reports a PlayerReleaseException.
            if (keepPlaying && player.value?.playWhenReady == true && t != 1) {
                pause()
                addError(PlayerReleaseException())
            }
        }
    }
    val bitrateListener: PlaybackSelectionListener = object : PlaybackSelectionListener {
        override fun onSelectionChanged(index: Int) {
            // The chosen index is multiplied by 1000 and passed as the second argument of
            // selectStreamAt, e.g. 5 gives 5000; refreshStream fills the same argument with
            // elapsed milliseconds.
            streamSelector.selectStreamAt(currentStream.value!!, index * 1000L,
                    object : StreamSelector.SwitchCallback {
                        override fun onStreamChosen(stream: Stream) {
                            mainHandler.post {
                                reloadStream(stream, true)
                            }
                        }
                    })

        }
    }

    /**
     * Live data itself for current media player.
     */
    val player: LiveData<SimpleExoPlayer?> = MutableLiveData()

    /**
     * Current loading state of media player.
     */
    val loading: LiveData<Boolean> = MutableLiveData()

    /**
     * Current playback state of media player.
     */
    val playbackState: LiveData<Int> = MutableLiveData()

    /**
     * Current selectable meta-data track formats
     */
    val trackFormats: LiveData<TrackFormats> = MutableLiveData()

    /**
     * Current stream if any.
     */
    val currentStream: LiveData<Stream?> = MutableLiveData()

    /**
     * Flag marking that current stream is unavailable.
     */
    val streamUnavailable: LiveData<Boolean> = MutableLiveData()

    /**
     * Error messages list
     */
    val errors: LiveData<LinkedList<Throwable>> = MutableLiveData()

    /**
     * Whether sound playback is muted.
     */
    val muted: LiveData<Boolean> = MutableLiveData()

    /**
     * Initial values keep observers from seeing null before startPlayback. The forever observer is
     * only removed in release.
     */
    init {
        (playbackState as MutableLiveData).value = Player.STATE_IDLE
        (streamUnavailable as MutableLiveData).value = false
        playbackState.observeForever(playbackStateObserver)
        (muted as MutableLiveData).value = false
    }

    /**
     * Use this method to enqueue stream of your choice for playback.
     */
    fun startPlayback(
        stream: Stream,
        streamSelector: StreamSelector = StreamSelector(context),
        crossWatchManager: CrossWatchManager? = null,
        keepPlaying: Boolean = false,
        limitBitrate: Boolean = false,
    ) {
        this.keepPlaying = keepPlaying
        (currentStream as MutableLiveData).value = stream
        // Must be reset before createMediaSource, which picks the URI at streamIndex.
        streamIndex = 0
        mediaSource = createMediaSource(stream)
        if (limitBitrate)
            // Caps video at 736 × 1000 = 736 000 bps and SD size. Because the selector is shared,
            // the cap stays for later streams until its parameters are replaced.
            trackSelector.setParameters(DefaultTrackSelector.ParametersBuilder()
                    .setMaxVideoBitrate(736 * 1000)
                    .setMaxVideoSizeSd()
                    .build())
        (player as MutableLiveData).value = SimpleExoPlayer.Builder(
            context,
            DefaultRenderersFactory(context).apply {
                // Prefers extension renderers over the platform ones when both can play a format.
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            })
            .setTrackSelector(trackSelector)
            .setLoadControl(DefaultLoadControl())
            .setBandwidthMeter(bandwidthMeter).build()
        player.value?.apply {
            addListener(playerListener)
            prepare(mediaSource!!)
            if (stream.type != StreamType.LIVESTREAM) {
                seekTo(stream.offsetMs * 1000L)
            }
        }
        // streamSelector and connectivityMonitor are lateinit, so the observers and release depend
        // on startPlayback having run at least once.
        this.streamSelector = streamSelector
        streamRefresher = StreamRefresher(streamSelector)
        // A fresh monitor is created and observed on each call; release removes the observers from
        // whichever monitor was created last.
        with(ConnectivityMonitor(context)) {
            connectivityMonitor = this
            connected.observeForever(networkObserver)
            networkType.observeForever(playWhenReadyObserver)
        }
        this.crossWatchManager = crossWatchManager
        // Lets the cross-watch manager follow the stream that was just started.
        crossWatchManager?.setCurrentStream(stream)
    }

    private fun reloadStream(stream: Stream, keepPlaying: Boolean = false) {
        // For the same stream the player is kept and re-prepared without resetting position or
        // state, then sought back to where it was; any other stream gets a fresh player.
        if (currentStream.value == stream) {
            player.value?.let {
                val old = it.currentPosition
                if (currentStream.value == stream) it.prepare(mediaSource!!, false,
                        false)
                else it.prepare(mediaSource!!)
                it.seekTo(old)
            }
        } else {
            createPlayer(stream)
        }
        // keepPlaying here only decides whether playback resumes after the reload; it does not
        // touch the keepPlaying property.
        if (keepPlaying) play()
    }

    private fun createPlayer(stream: Stream, streamIndex: Int = 0) {
        // The old player must lose its listener and be released before the new one is published,
        // or its late events would still reach this controller.
        player.value?.apply {
            removeListener(playerListener)
            release()
        }
        (player as MutableLiveData).value = null
        (currentStream as MutableLiveData).value = stream
        // Set before createMediaSource so that the new source uses the requested URI, e.g. index 1
        // after a failure on index 0.
        this.streamIndex = streamIndex
        mediaSource = createMediaSource(stream)
        crossWatchManager?.setCurrentStream(stream)
        (player as MutableLiveData).value = SimpleExoPlayer.Builder(
            context,
            DefaultRenderersFactory(context).apply {
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            })
            .setTrackSelector(trackSelector)
            .setLoadControl(DefaultLoadControl())
            .setBandwidthMeter(bandwidthMeter).build()
        player.value?.apply {
            addListener(playerListener)
            prepare(mediaSource!!)
            if (stream.type != StreamType.LIVESTREAM) {
                seekTo(stream.offsetMs * 1000L)
            }
        }
    }

    private fun addError(e: Throwable) {
        // Appends to the same list and sets it again so observers are notified; errors accumulate
        // and are never cleared here.
        mainHandler.post {
            val errors = errors.value ?: LinkedList()
            errors.add(e)
            (this.errors as MutableLiveData).value = errors
        }
    }

    private fun applyTrackSelectionTo(
        bitrates: Set<SelectableValue<Int>>,
        selection: Int,
    ) {
        // Marks only entries equal to selection, so Int.MAX_VALUE leaves every entry unmarked
        // unless one has exactly that value.
        bitrates.forEach { it.isSelected = selection == it.value }
    }

    private fun createMediaSource(stream: Stream): MediaSource {
        // The factory follows the stream's protocol. Each one reads the URI at streamIndex, so an
        // index past the list end throws IndexOutOfBoundsException.
        val mediaSource = when (stream.protocol) {
            Protocol.DASH -> {
                // This is the MediaSource representing the media to be played.
                DashMediaSource.Factory(
                        DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory)
                        .setDrmSessionManager(createDrmSessionManager(stream))
                        .createMediaSource(Uri.parse(stream.uris[streamIndex]))
            }
            Protocol.HLS -> {
                HlsMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(createDrmSessionManager(stream))
                        .createMediaSource(Uri.parse(stream.uris[streamIndex]))
            }
            Protocol.MP4 -> {
                ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setDrmSessionManager(createDrmSessionManager(stream))
                        .createMediaSource(Uri.parse(stream.uris[streamIndex]))
            }
        }
        mediaSourceListener?.let {
            // Handler() binds to the calling thread's looper, so events are delivered on the
            // thread that built the source.
            mediaSource.addEventListener(Handler(), it)
        }
        drmListener?.let {
            mediaSource.addDrmEventListener(Handler(), it)
        }
        return mediaSource
    }

    private fun createDrmSessionManager(stream: Stream): DefaultDrmSessionManager? {
        // A non-empty license URL turns on Widevine with an HTTP license callback through the
        // shared data source factory; otherwise null is returned and the source is built without a
        // DRM session manager.
        val widevineUrl = stream.source?.url
        val drmSessionManager = if (!widevineUrl.isNullOrEmpty()) {
            Log.d("O2TV", "Video is encrypted. Widevine DRM enabled")
            val drmCallback = HttpMediaDrmCallback(widevineUrl, dataSourceFactory)
            DefaultDrmSessionManager(C.WIDEVINE_UUID,
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                    drmCallback,
                    null,
                    false)
        } else {
            Log.d("O2TV", "Widevine DRM disabled")
            null
        }
        return drmSessionManager
    }

    /**
     * Returns whether controlled [player] is set to play when ready.
     */
    fun isPlaying(): Boolean {
        // Reports the intent to play, not whether frames are rendering; it is true while buffering
        // with playWhenReady set.
        return player.value?.playWhenReady ?: false
    }

    /**
     * Mute sound playback handled by controlled [player].
     */
    fun mute() {
        // Without a player the call is reported through errors instead of being thrown; the same
        // holds for pause, play, unmute and the language setters.
        player.value?.let {
            it.volume = 0f
            (this.muted as MutableLiveData).value = true
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Use this method to pause playback on controlled [player].
     */
    @Throws(PlayerException::class)
    fun pause() {
        player.value?.let {
            it.playWhenReady = false
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Use this method to resume playback on controlled [player].
     */
    fun play() {
        player.value?.let {
            it.playWhenReady = true
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Call this method to release [player] and all resources before closing [PlayerController] owner.
     */
    fun release() {
        // Needs startPlayback to have run first, because reading the lateinit connectivityMonitor
        // before it is set throws UninitializedPropertyAccessException.
        playbackState.removeObserver(playbackStateObserver)
        connectivityMonitor.connected.removeObserver(networkObserver)
        connectivityMonitor.networkType.removeObserver(playWhenReadyObserver)
        connectivityMonitor.unregister()
        player.value?.let {
            it.removeListener(playerListener)
            // The listener is removed before release so that no event reaches the controller from
            // a released player.
            it.release()
        }
        (player as MutableLiveData).value = null
        streamRefresher = null
        mediaSourceListener?.let { mediaSource?.removeEventListener(it) }
        mediaSource = null
        (currentStream as MutableLiveData).value = null
    }

    /**
     * Manually change current bit-rate of controlled [player].
     */
    fun selectBitrate(limit: Int) {
        player.value?.let { player ->
            val videoRendererIndex = determineRendererTypeIndex(player, C.TRACK_TYPE_VIDEO)
            if (videoRendererIndex < 0) {
                addError(IllegalStateException("No video renderer has been determined"))
                return
            }
            // Int.MAX_VALUE clears any manual override so adaptive selection takes over; any other
            // value pins the track whose bitrate equals it exactly.
            if (limit != Int.MAX_VALUE) {
                val trackGroups = trackSelector.currentMappedTrackInfo
                        ?.getTrackGroups(videoRendererIndex)
                if (trackGroups == null || trackGroups.length == 0) {
                    addError(IllegalStateException("Unable to found track" +
                            " groups for video renderer"))
                    return
                }
                // Only the first track group of the video renderer is searched for the requested
                // bitrate.
                val formats = MutableList(trackGroups[0].length) {
                    trackGroups[0]
                            .getFormat(it)
                }
                val position = formats.indexOfFirst { it.bitrate == limit }
                // Kept so that the next onTracksChanged marks the same bitrate entry again.
                maxBitrate = limit
                val override = DefaultTrackSelector
                        .SelectionOverride(videoRendererIndex, position)
                trackSelector.setParameters(trackSelector.buildUponParameters()
                        .setSelectionOverride(videoRendererIndex, trackGroups, override)
                )
            } else {
                maxBitrate = limit
                trackSelector.setParameters(trackSelector.buildUponParameters().clearSelectionOverrides(videoRendererIndex))
            }
            // The same TrackFormats object is marked in place, then posted again so observers see
            // the new selection.
            trackFormats.value?.videoBitrates?.let {
                applyTrackSelectionTo(it, limit)
                (trackFormats as MutableLiveData).postValue(trackFormats.value)
            }
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Unmute sound playback handled by controlled [player].
     */
    fun unmute() {
        player.value?.let {
            it.volume = 1f
            (muted as MutableLiveData).value = false
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Use this method to set [Locale] used as preferred audio track
     */
    fun setPreferredAudioLanguage(locale: Locale?) {
        player.value?.let {
            // Only the language code of the locale is kept; a null locale clears the audio
            // preference.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setPreferredAudioLanguage(locale?.language))
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Use this method to set [Locale] used as preferred text track
     */
    fun setPreferredTextLanguage(locale: Locale?) {
        player.value?.let {
            // Locale.ROOT stands for no subtitles: it becomes null, which clears the preference
            // and disables the text renderer.
            val language = if (locale != Locale.ROOT) locale?.language else null
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setPreferredTextLanguage(language))
            setTextTrackEnabled(language != null)
        } ?: addError(PlayerException("Player in not initialized"))
    }

    /**
     * Enable or disable text renderer
     */
    fun setTextTrackEnabled(state: Boolean) = player.value?.let { player ->
        for (i in 0 until player.rendererCount) {
            // Only the first text renderer found is switched; break stops the search there.
            if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                trackSelector.setParameters(
                        trackSelector.buildUponParameters().setRendererDisabled(i, !state)
                )
                break
            }
        }
    } ?: addError(PlayerException("Player in not initialized"))

    /**
     * Measures how long the connection was down and, once it returns, asks the selector for a
     * stream offset by that time, then reloads it on the main thread.
     */
    private inner class StreamRefresher(
        private val mStreamRefreshManager: StreamSelector,
    ) {

        private var disconnectedAt: Long? = null

        fun onConnectionChanged(connected: Boolean?) {
            if (connected == false)
                // Every loss of connection overwrites the timestamp, so the offset counts from the
                // latest drop.
                disconnectedAt = System.currentTimeMillis()
            else if (connected == true && currentStream.value != null && disconnectedAt != null)
                // A refresh needs both a current stream and a recorded drop; a connection reported
                // with no earlier loss does nothing.
                refreshStream()
        }

        fun refreshStream() {
            val stream = currentStream.value!!
            val now = System.currentTimeMillis()
            // For example, a drop at 10 000 ms and a reconnect at 25 000 ms pass 15 000 ms to the
            // selector.
            mStreamRefreshManager.selectStreamAt(stream, now - disconnectedAt!!,
                    object : StreamSelector.SwitchCallback {
                        override fun onStreamChosen(stream: Stream) {
                            mainHandler.post {
                                // Playback resumes after the reload only if reconnecting was still
                                // set, i.e. the player went idle offline while the user wanted it
                                // to play.
                                reloadStream(stream, reconnecting)
                            }
                        }
                    })
        }
    }

    class MediaSourceListener : BaseMediaSourceListener()

    class DrmEventListener : BaseDrmEventListener()
}
