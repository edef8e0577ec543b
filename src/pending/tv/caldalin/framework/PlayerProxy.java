/*
 * Bridges a native media player to a Java Player. Native code calls the @UsedByNative methods, and
 * most of them wrap their work in ExecutorTask with an executor that posts to one dedicated
 * HandlerThread. sessionState drives the routing: STATE_NONE before init or after release,
 * STATE_FULL once a player and surface exist but no source is prepared, STATE_FULL_INIT while the
 * Player plays the stream, and STATE_REUSE when the source goes to MediaInputManager. init stores
 * the proxy URL, and a later seek in STATE_FULL parses its query parameters into a
 * MediaSourceConfig and prepares it. Player events, subtitle cues, profiling timings, credentials
 * and URL-creator calls return through native methods keyed by two handles that native code sets.
 */
package tv.caldalin.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.w2.a0;

import dev.cobalt.util.UsedByNative;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import platform.settings.audio.DigitalAudioOutput;
import tv.caldalin.smlexoplayer.AnalyticsListener;
import tv.caldalin.smlexoplayer.Player;
import tv.caldalin.smlexoplayer.StreamStatistics;
import tv.caldalin.smlexoplayer.SubtitleView;

class PlayerProxy {

    private static final String TAG = "PlayerProxy";

    /**
     * Session states held in sessionState; the field starts at 0, so a new proxy is in STATE_NONE.
     * init moves to STATE_FULL, prepareFromPendingUrl to STATE_FULL_INIT or STATE_REUSE, stop and
     * the source timeout back to STATE_FULL, and releasePlayer to STATE_NONE.
     */
    private static final int    STATE_NONE      = 0;
    private static final int    STATE_FULL      = 1;
    private static final int    STATE_FULL_INIT = 2;
    private static final int    STATE_REUSE     = 3;

    /**
     * Compared with Player.getPlaybackState() and the listener's playbackState; the values 1 to 4
     * match ExoPlayer's STATE_IDLE, STATE_BUFFERING, STATE_READY and STATE_ENDED.
     */
    private static final int PLAYER_STATE_IDLE      = 1;
    private static final int PLAYER_STATE_BUFFERING = 2;
    private static final int PLAYER_STATE_READY     = 3;
    private static final int PLAYER_STATE_ENDED     = 4;

    private static final int TRACK_TYPE_AUDIO = 0;
    private static final int TRACK_TYPE_VIDEO = 1;
    private static final int TRACK_TYPE_TEXT  = 2;

    /**
     * Only these two types make getScaledVideoBounds recompute the rectangle; any other type
     * returns videoBounds as it is.
     */
    private static final int ASPECT_RATIO_ZOOM = 2;
    private static final int ASPECT_RATIO_FIT  = 3;

    /**
     * Number of pixels of the video rectangle that adjustBoundsForDevice keeps inside the parent
     * view on each axis.
     */
    private static final float BORDER_VISIBLE_SIZE = 20F;

    /**
     * Matched exactly against the device model in adjustBoundsForDevice; only this model gets its
     * bounds pulled back on screen.
     */
    private static final String UNSUPPORTED_RECTANGLE_BOX_DEVICEMODEL = "sml5442tw";

    private DigitalAudioOutput        audioOutput              = null;
    private final Context             context;
    /**
     * nativeContext addresses the proxy callbacks (state, error, media info, video size), and
     * smlPlayerNativeContext addresses the per-player ones (tracks, subtitles, credentials, URL
     * creator). Both stay 0 until native code sets them.
     */
    private long                      nativeContext;
    private long                      smlPlayerNativeContext;
    private final ExtendedStarboardBridge      starboardBridge;
    private final HandlerThread       handlerThread;
    private final Handler             handler;
    private final ExecutorTask.Executor executor;
    private final Player.PlayerEventListener playerEventHandler;
    private boolean                   subtitlesEnabled;
    private final Player.CueReceiver         subtitleCueHandler;
    private int                       sessionState;
    private final Runnable            mediaInfoRunnable;
    private final Runnable            sourceTimeoutRunnable;
    private final SubtitlePacketFactory subtitlePacketFactory;
    private final SubtitleStyle         subtitleStyle;
    private Rect                        videoBounds;
    private Rect                        subtitleBounds;
    private int                         videoAspectRatioType;
    private float                       videoPixelAspectRatio;
    private boolean                     debugLogsEnabled;
    private final ProfilingAnalyticsListener profilingListener;
    /**
     * Counts entries into BUFFERING. Each prepare sets it to -1, so the first buffering brings it
     * to 0, and seek lowers it by one before seeking so the refill that follows cancels out.
     * Example: prepare -1, first buffering 0, seek -1, refill 0, one stall during play 1.
     */
    private int                       rebufferCount;
    private boolean                   keepScreenOnEternally;
    private boolean                   keepScreenOnWhilePlaying;
    /**
     * mute and repeatMode hold values set before a player exists; init applies them to the new
     * player and then clears them.
     */
    private boolean                   mute;
    private boolean                   repeatMode;
    /**
     * Last playback state seen by PlayerEventHandler; used to report only real changes and to
     * decide whether the screen stays on.
     */
    private int                       lastPlayerState;
    /**
     * pendingUrl is the proxy URL, with its query parameters, waiting to be prepared; currentUrl
     * is the media URL taken from its src or uri parameter.
     */
    private String                    pendingUrl;
    private String                    currentUrl;
    private Player                    player;
    /**
     * Keeps the last proxy URL, position, pause flag and track choices so the first prepare after
     * a host resume can restore them.
     */
    private final PlaybackStartState  startState;
    private final boolean             profilerEnabled;
    private boolean                   profilerActive;
    private final PlaybackStatsCollector  statsCollector;
    private final MediaInputManager   mediaInputManager;
    private final UrlCreatorBridge    urlCreator;

    public PlayerProxy(Context ctx, ExtendedStarboardBridge starboardBridge) {
        context = ctx;
        nativeContext = 0;
        smlPlayerNativeContext = 0;
        this.starboardBridge = starboardBridge;
        handlerThread = new HandlerThread("PlayerProxyThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Work wrapped in ExecutorTask goes through this executor and so runs on the one handler
        // thread, in the order it is posted.
        executor = handler::post;
        mediaInfoRunnable = this::reportMediaInfo;
        sourceTimeoutRunnable = this::checkSourceTimeout;
        playerEventHandler = new PlayerEventHandler();
        subtitlesEnabled = false;
        subtitleCueHandler = new SubtitleCueHandler();
        subtitlePacketFactory = new SubtitlePacketFactory(ctx, null);
        subtitleStyle = new SubtitleStyle();
        videoBounds = new Rect();
        subtitleBounds = new Rect();
        videoAspectRatioType = ASPECT_RATIO_FIT;
        videoPixelAspectRatio = 1F;
        debugLogsEnabled = false;
        profilingListener = new ProfilingAnalyticsListener();
        keepScreenOnEternally = false;
        keepScreenOnWhilePlaying = true;
        mute = false;
        repeatMode = false;
        startState = new PlaybackStartState();
        profilerEnabled = true;
        profilerActive = false;
        statsCollector = new PlaybackStatsCollector(ctx, handler, this);
        mediaInputManager = new MediaInputManager(this, starboardBridge);
        urlCreator = new UrlCreatorBridge();

        // Installs a process-wide default java.net Authenticator, so any connection that asks for
        // credentials is answered by native code for the current smlPlayerNativeContext. A request
        // without a URL gets no credentials.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                URL url = getRequestingURL();
                if (url == null)
                    return null;
                return nativeOnGetAuthentication(smlPlayerNativeContext, url.toString());
            }
        });
    }

    /**
     * releasePlayer queues its teardown first; quitSafely then lets messages already due,
     * including that teardown, run before the looper exits.
     */
    public void release() {
        releasePlayer();
        handlerThread.quitSafely();
    }

    /**
     * stop() queues its task before this one, so on the single handler thread the STATE_FULL it
     * writes is replaced by STATE_NONE here. The player is released and dropped, so the next init
     * builds a new one.
     */
    public void releasePlayer() {
        stop();
        new ExecutorTask<>(() -> {
            if (player != null) {
                player.release();
                player = null;
            }
            sessionState = STATE_NONE;
            return null;
        }).execute(executor);
    }

    /**
     * Marks that the next prepare may restore the saved start state; applyStartState uses the flag
     * and then clears it.
     */
    public void onHostResumed() {
        new ExecutorTask<>(() -> {
            startState.restoreRequested = true;
            statsCollector.setPaused(false);
            return null;
        }).execute(executor);
    }

    /**
     * MediaInputManager is told on the calling thread; only the stats pause goes through the
     * handler.
     */
    public void onHostPaused() {
        mediaInputManager.onHostPaused();
        new ExecutorTask<>(() -> {
            statsCollector.setPaused(true);
            return null;
        }).execute(executor);
    }

    /**
     * Stores the proxy URL for a later prepare. On the handler thread it creates the Player once,
     * with listeners, the debug flag, a buffer limit derived from the heap, and any mute or repeat
     * set earlier; later calls reuse that player. The surface is attached on every call, the media
     * info loop restarts and the session becomes STATE_FULL, but nothing is prepared until seek.
     */
    @UsedByNative
    private boolean init(String streamUrl) {
        pendingUrl = streamUrl;

        return new ExecutorTask<>(() -> {
            if (player == null) {
                player = new Player(context);
                player.addListener(playerEventHandler);
                player.setDebugLogsEnabled(debugLogsEnabled);
                player.addAnalyticsListener(profilingListener);
                player.addCueReceiver(subtitleCueHandler);

                // getMaxBufferSize returns -1 when the heap size cannot be read, and that value is
                // passed on as it is.
                int maxBufferSize = getMaxBufferSize();
                player.setMaxBufferSize(maxBufferSize);
                lastPlayerState = player.getPlaybackState();

                if (mute) {
                    player.setMute(true);
                    mute = false;
                }
                if (repeatMode) {
                    player.setRepeatMode(true);
                    repeatMode = false;
                }
            }

            if (starboardBridge != null) {
                SurfaceView sv = starboardBridge.getSurfaceView();

                if (sv != null) {
                    player.setSurfaceHolder(sv.getHolder());
                }
            }

            sessionState = STATE_FULL;
            // Cancelling before scheduling keeps a single 200 ms media info loop even when init
            // runs again.
            cancelMediaInfoUpdate();
            scheduleMediaInfoUpdate();

            return Boolean.TRUE;
        }).execute(executor);
    }

    /**
     * Cancels the media info loop and the source timeout, then stops the backend the session uses:
     * in STATE_FULL_INIT the Player is stopped and detached from the surface, and in STATE_REUSE
     * MediaInputManager is stopped. The player object is kept, so the session returns to
     * STATE_FULL, ready for another prepare.
     */
    @UsedByNative
    private void stop() {
        new ExecutorTask<>(() -> {
            cancelMediaInfoUpdate();
            cancelSourceTimeout();

            if (sessionState == STATE_FULL_INIT) {
                player.stop();
                player.setSurfaceHolder(null);
            } else if (sessionState == STATE_REUSE)
                mediaInputManager.stop();

            sessionState = STATE_FULL;

            return null;
        }).execute(executor);
    }

    /**
     * The result depends on the session. STATE_NONE refuses. STATE_FULL saves the position in
     * startState and prepares the pending URL. STATE_FULL_INIT seeks the Player. STATE_REUSE
     * accepts without acting. The position is relative to the stream, so the Player's position
     * offset is added back before seeking.
     */
    @UsedByNative
    private boolean seek(long position) {
        return new ExecutorTask<>(() -> {
            if (sessionState == STATE_NONE) {
                return false;
            } else if (sessionState == STATE_FULL) {
                startState.startPositionMs = position;
                prepareFromPendingUrl();
            } else if (sessionState == STATE_FULL_INIT) {
                // буферизация после перемотки не считается
                rebufferCount--;
                player.seekTo(getPositionOffset() + position);
            }

            return true;
        }).execute(executor);
    }

    /**
     * Also records the pause state, so applyStartState can restore it after a host resume.
     */
    @UsedByNative
    private boolean setPlayWhenReady(boolean playing) {
        return new ExecutorTask<>(() -> {
            if (sessionState == STATE_NONE)
                return false;

            player.setPlayWhenReady(playing);
            startState.paused = !playing;

            return true;
        }).execute(executor);
    }

    @UsedByNative
    private void setNativeContext(long proxyNativeContext) {
        new ExecutorTask<>(() -> { nativeContext = proxyNativeContext; return null; }).execute(executor);
    }

    /**
     * A new player handle starts from a clean start state, so nothing saved for the previous
     * player is restored.
     */
    @UsedByNative
    private void setSmlPlayerNativeContext(long playerNativeContext) {
        new ExecutorTask<>(() -> {
            smlPlayerNativeContext = playerNativeContext;
            startState.reset();
            return null;
        }).execute(executor);
    }

    /**
     * Maps the level name to 2, 1 or 0 for the profiling listener; any name other than VERBOSE or
     * DEBUG gives 0.
     */
    @UsedByNative
    private void setLogLevel(String logLevel) {
        int level;
        switch (logLevel) {
            case "VERBOSE": level = 2; break;
            case "DEBUG":   level = 1; break;
            default:        level = 0; break;
        }
        new ExecutorTask<>(() -> { profilingListener.setLogLevel(level); return null; }).execute(executor);
    }

    @UsedByNative
    private void setKeepScreenOnEternally(boolean keepScreenOn) {
        // The field is written on the calling thread and only when it changes, so repeated calls
        // with the same value do nothing; the screen flag itself is set on the handler thread.
        if (keepScreenOnEternally != keepScreenOn) {
            keepScreenOnEternally = keepScreenOn;

            new ExecutorTask<>(() -> {
                // while playing with keepScreenOnWhilePlaying the screen is left as it is
                if (!keepScreenOnEternally
                        && keepScreenOnWhilePlaying && lastPlayerState == PLAYER_STATE_READY
                        && player != null && player.getPlayWhenReady())
                    return null;
                setScreenOn(keepScreenOnEternally);
                return null;
            }).execute(executor);
        }
    }

    @UsedByNative
    private void setKeepScreenOnWhilePlaying(boolean keepScreenOn) {
        if (keepScreenOnWhilePlaying != keepScreenOn) {
            keepScreenOnWhilePlaying = keepScreenOn;

            new ExecutorTask<>(() -> {
                // The screen stays on if it is kept on eternally, or if this flag is set and the
                // player is READY with playWhenReady. PlayerEventHandler applies the same rule on
                // each state change.
                boolean setOn = keepScreenOnEternally
                        || (keepScreenOnWhilePlaying && lastPlayerState == PLAYER_STATE_READY
                        && player != null && player.getPlayWhenReady());
                setScreenOn(setOn);
                return null;
            }).execute(executor);
        }

        // Forwarded on every call, even when the value did not change.
        mediaInputManager.setKeepScreenOnWhilePlaying(keepScreenOn);
    }

    @UsedByNative
    private boolean getKeepScreenOnEternally() {
        return keepScreenOnEternally;
    }

    @UsedByNative
    private boolean getKeepScreenOnWhilePlaying() {
        return keepScreenOnWhilePlaying;
    }

    @UsedByNative
    private void setMute(boolean on) {
        // Before a player exists the value is only stored for init to apply; after that it goes
        // straight to the player.
        if (player == null)
            mute = on;
        else
            new ExecutorTask<>(() -> { player.setMute(on); return null; }).execute(executor);
    }

    @UsedByNative
    private boolean getMute() {
        // Without a player, the stored value is returned.
        return player == null ? mute : new ExecutorTask<>(() -> player.getMute()).execute(executor);
    }

    @UsedByNative
    private void setRepeatMode(boolean enabled) {
        if (player == null)
            repeatMode = enabled;
        else
            new ExecutorTask<>(() -> { player.setRepeatMode(enabled); return null; }).execute(executor);
    }

    @UsedByNative
    private boolean getRepeatMode() {
        return player == null ? repeatMode : new ExecutorTask<>(() -> player.getRepeatMode()).execute(executor);
    }

    @UsedByNative
    private int getPlayingVideoTrack() {
        return player == null ? -1 : new ExecutorTask<>(() -> player.getPlayingTrack(TRACK_TYPE_VIDEO)).execute(executor);
    }

    @UsedByNative
    private int getPlayingAudioTrack() {
        // Audio and text track queries follow sessionState: the Player answers in STATE_FULL_INIT,
        // MediaInputManager in STATE_REUSE, and any other state gives -1, 0 or null. Video track
        // queries only check that a player exists.
        if (sessionState == STATE_FULL_INIT) {
            return new ExecutorTask<>(() -> (Integer)player.getPlayingTrack(TRACK_TYPE_AUDIO)).execute(executor);
        } else if (sessionState == STATE_REUSE) {
            return mediaInputManager.getSelectedTrack(TRACK_TYPE_AUDIO);
        } else
            return -1;
    }

    @UsedByNative
    private int getPlayingTextTrack() {
        if (sessionState == STATE_FULL_INIT)
            return new ExecutorTask<>(() -> player.getPlayingTrack(TRACK_TYPE_TEXT)).execute(executor);
        else if (sessionState == STATE_REUSE)
            return mediaInputManager.getSelectedTrack(TRACK_TYPE_TEXT);
        else
            return -1;
    }

    @UsedByNative
    private int getSelectedVideoTrack() {
        return player == null ? -1 : new ExecutorTask<>(() -> player.getSelectedTrack(TRACK_TYPE_VIDEO)).execute(executor);
    }

    @UsedByNative
    private boolean setSelectedVideoTrack(int track) {
        return player == null ? false : new ExecutorTask<>(() -> {
            // Only an index below the current video track count is applied, and the choice is
            // saved in startState for a restore after a resume.
            if (track < player.getTrackCount(TRACK_TYPE_VIDEO)) {
                player.selectTrack(TRACK_TYPE_VIDEO, track);
                startState.videoTrack = track;
                return true;
            }

            return false;
        }).execute(executor);
    }

    @UsedByNative
    private int getSelectedAudioTrack() {
        if (sessionState == STATE_FULL_INIT)
            return new ExecutorTask<>(() -> (Integer)player.getSelectedTrack(TRACK_TYPE_AUDIO)).execute(executor);
        else if (sessionState == STATE_REUSE)
            return mediaInputManager.getSelectedTrack(TRACK_TYPE_AUDIO);
        else
            return -1;
    }

    @UsedByNative
    private boolean setSelectedAudioTrack(int track) {
        // An index at or above the track count returns false. In STATE_FULL_INIT the choice is
        // also saved for restore; the STATE_REUSE path does not save it.
        if (sessionState == STATE_FULL_INIT) {
            return new ExecutorTask<>(() -> {
                if (track < player.getTrackCount(TRACK_TYPE_AUDIO)) {
                    player.selectTrack(TRACK_TYPE_AUDIO, track);
                    startState.audioTrack = track;
                    return true;
                }

                return false;
            }).execute(executor);
        } else if (sessionState == STATE_REUSE) {
            return mediaInputManager.selectTrack(TRACK_TYPE_AUDIO, track);
        } else
            return false;
    }

    @UsedByNative
    private int getSelectedTextTrack() {
        if (sessionState == STATE_FULL_INIT)
            return new ExecutorTask<>(() -> player.getSelectedTrack(TRACK_TYPE_TEXT)).execute(executor);
        else if (sessionState == STATE_REUSE)
            return mediaInputManager.getSelectedTrack(TRACK_TYPE_TEXT);
        else
            return -1;
    }

    @UsedByNative
    private boolean setSelectedTextTrack(int track) {
        if (sessionState == STATE_FULL_INIT) {
            return new ExecutorTask<>(() -> {
                if (track < player.getTrackCount(TRACK_TYPE_TEXT)) {
                    player.selectTrack(TRACK_TYPE_TEXT, track);
                    startState.textTrack = track;
                    return true;
                }

                return false;
            }).execute(executor);
        } else if (sessionState == STATE_REUSE) {
            return mediaInputManager.selectTrack(TRACK_TYPE_TEXT, track);
        } else
            return false;
    }

    @UsedByNative
    private void setSubtitlesEnabled(boolean enabled) {
        // The flag is written on the handler thread, where SubtitleCueHandler reads it;
        // MediaInputManager is told directly.
        new ExecutorTask<>(() -> { subtitlesEnabled = enabled; return null; }).execute(executor);
        mediaInputManager.setSubtitlesEnabled(enabled);
    }

    @UsedByNative
    private boolean getSubtitlesEnabled() {
        return subtitlesEnabled;
    }

    @UsedByNative
    private long getCurrentPosition() {
        // Reports the position relative to the stream by subtracting the Player's position offset,
        // which is 0 when unset.
        return new ExecutorTask<>(() ->
                player != null ? player.getCurrentPosition() - getPositionOffset() : 0).execute(executor);
    }

    @UsedByNative
    private long getDuration() {
        return new ExecutorTask<>(() -> player != null ? player.getDuration() : 0).execute(executor);
    }

    @UsedByNative
    private int getVideoTrackCount() {
        return player == null ? 0 : new ExecutorTask<>(() -> player.getTrackCount(TRACK_TYPE_VIDEO)).execute(executor);
    }

    @UsedByNative
    private Player.TrackInfo getVideoTrack(int index) {
        return player != null ? new ExecutorTask<>(() -> {
            Player.TrackInfo trackInfo = null;
            if (index < player.getTrackCount(TRACK_TYPE_VIDEO))
                trackInfo = player.getTrackInfo(TRACK_TYPE_VIDEO, index);
            return trackInfo;
        }).execute(executor) : null;
    }

    @UsedByNative
    private int getAudioTrackCount() {
        if (sessionState == STATE_FULL_INIT)
            return new ExecutorTask<>(() -> player.getTrackCount(TRACK_TYPE_AUDIO)).execute(executor);
        else if (sessionState == STATE_REUSE)
            return mediaInputManager.getTrackCount(TRACK_TYPE_AUDIO);
        else
            return 0;
    }

    @UsedByNative
    private Player.TrackInfo getAudioTrack(int index) {
        if (sessionState == STATE_FULL_INIT) {
            return new ExecutorTask<>(() -> {
                Player.TrackInfo mediaTrack = null;
                if (index < player.getTrackCount(TRACK_TYPE_AUDIO))
                    mediaTrack = player.getTrackInfo(TRACK_TYPE_AUDIO, index);
                return mediaTrack;
            }).execute(executor);
        } else if (sessionState == STATE_REUSE) {
            return mediaInputManager.getTrack(TRACK_TYPE_AUDIO, index);
        } else
            return null;
    }

    @UsedByNative
    private int getTextTrackCount() {
        if (sessionState == STATE_FULL_INIT)
            return new ExecutorTask<>(() -> player.getTrackCount(TRACK_TYPE_TEXT)).execute(executor);
        else if (sessionState == STATE_REUSE)
            return mediaInputManager.getTrackCount(TRACK_TYPE_TEXT);
        else
            return 0;
    }

    @UsedByNative
    private Player.TrackInfo getTextTrack(int index) {
        if (sessionState == STATE_FULL_INIT) {
            return new ExecutorTask<>(() -> {
                Player.TrackInfo mediaTrack = null;
                if (index < player.getTrackCount(TRACK_TYPE_TEXT))
                    mediaTrack = player.getTrackInfo(TRACK_TYPE_TEXT, index);
                return mediaTrack;
            }).execute(executor);
        } else if (sessionState == STATE_REUSE) {
            return mediaInputManager.getTrack(TRACK_TYPE_TEXT, index);
        } else
            return null;
    }

    @UsedByNative
    private void setVideoAspectRatioType(int type) {
        // Stores the type for getScaledVideoBounds and passes the current unscaled videoBounds to
        // the bridge again.
        videoAspectRatioType = type;
        starboardBridge.setVideoSurfaceBounds(
                videoBounds.left, videoBounds.top, videoBounds.width(), videoBounds.height());
    }

    public void setVideoBounds(Rect bounds) {
        // A null rectangle keeps the previous bounds; the given Rect object is stored by
        // reference.
        if (bounds != null) {
            videoBounds = bounds;
        }
    }

    /**
     * Returns null until bounds are set and the Player is playing a prepared source that has left
     * IDLE. FIT fits the video's display aspect ratio inside the bounds and centers it. ZOOM then
     * scales the fitted size up until it fills both sides, so it overflows on one axis.
     */
    public Rect getScaledVideoBounds() {
        if (setVideoBoundsWasCalled() && sessionState == STATE_FULL_INIT && player != null
                && lastPlayerState != PLAYER_STATE_IDLE) {
            int x = videoBounds.left;
            int y = videoBounds.top;
            int width = videoBounds.width();
            int height = videoBounds.height();

            if (videoAspectRatioType == ASPECT_RATIO_ZOOM
                    || videoAspectRatioType == ASPECT_RATIO_FIT) {

                // Example with 1920x1080 bounds and ratio 4/3: the height would be 1440, which
                // exceeds 1080, so the size becomes 1440x1080. FIT centers it at x+240. ZOOM
                // scales by 1920/1440 to 1920x1440, placing it at y-180.
                int nativeWidth = width;
                int nativeHeight = (int)(width / videoPixelAspectRatio);

                if (nativeHeight > height) {
                    nativeWidth = (int) (height * videoPixelAspectRatio);
                    nativeHeight = height;
                }

                if (videoAspectRatioType == ASPECT_RATIO_ZOOM) {
                    float scale = 1.F;

                    // The scale comes from whichever side fell short after fitting; the other side
                    // then grows past the bounds, which gives the negative offset below.
                    if (nativeWidth < width)
                        scale = (float)width / (float)nativeWidth;
                    else if (nativeHeight < height)
                        scale = (float)height / (float)nativeHeight;

                    nativeWidth *= scale;
                    nativeHeight *= scale;
                }

                x += (width - nativeWidth) / 2;
                y += (height - nativeHeight) / 2;

                width = nativeWidth;
                height = nativeHeight;
            }

            return new Rect(x, y, x + width, y + height);
        } else {
            return null;
        }
    }

    /**
     * An empty rectangle, like the one made in the constructor, counts as not yet set.
     */
    private boolean setVideoBoundsWasCalled() {
        return videoBounds != null && !videoBounds.isEmpty();
    }

    @UsedByNative
    private int getVideoAspectRatioType() {
        return videoAspectRatioType;
    }

    @UsedByNative
    private void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    @UsedByNative
    private StreamStatistics getStreamStatistics() {
        return player == null ? null :
            new ExecutorTask<>(() -> player.getStreamStatistics()).execute(executor);
    }

    @UsedByNative
    private void setBounds(int top, int bottom, int right, int left) {
    }

    /**
     * Takes a CSS-like property name and value, both trimmed. Colors and font family update
     * subtitleStyle, and then the whole CaptionStyleCompat is rebuilt from all its fields. Font
     * size and letter spacing go straight to the packet factory and return early. Unknown
     * properties and values that cannot be parsed return false and leave the style unchanged.
     */
    @UsedByNative
    private boolean setSubtitlesStyle(String property, String value) {
        property = property.trim();
        value = value.trim();

        int propertyId = -1;

        try {
            switch (property) {
                case "background-color":    propertyId = 0; break;
                case "font-family":         propertyId = 1; break;
                case "font-color":          propertyId = 2; break;
                case "font-size":           propertyId = 3; break;
                case "letter-spacing":      propertyId = 4; break;
            }

            switch (propertyId) {
                case 0: {
                    // Parsed as long and narrowed, so unsigned ARGB values above Integer.MAX_VALUE
                    // work: "4278190080" becomes 0xFF000000, that is -16777216.
                    subtitleStyle.backgroundColor = (int) Long.parseLong(value);
                    break;
                }

                case 1: {
                    // Spaces become hyphens to form the asset path: "My Font" loads
                    // fonts/My-Font.ttf. If the asset cannot be loaded, the exception handler
                    // below returns false.
                    String fontPath = String.format("fonts/%s.ttf", value.replace(" ", "-"));
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

                    if (typeface != null) {
                        subtitleStyle.typeface = typeface;
                    } else {
                        Log.e(TAG, "cannot set font-family: " + value);
                        return false;
                    }

                    break;
                }

                case 2: {
                    subtitleStyle.foregroundColor = (int) Long.parseLong(value);
                    break;
                }

                case 3: {
                    // A trailing percent sign is optional and the value is divided by 100: "150%"
                    // and "150" both give a scale of 1.5.
                    float fontScale = Float.parseFloat(
                            value.endsWith("%") ? value.substring(0, value.length() - 1).trim() : value);
                    new ExecutorTask<Void>(() -> { subtitlePacketFactory.setFontScale(fontScale / 100F); return null; }).execute(executor);
                    return true;
                }

                case 4: {
                    float spacing = Float.parseFloat(value);
                    new ExecutorTask<Void>(() -> { subtitlePacketFactory.setLetterSpacing(spacing); return null; }).execute(executor);
                    return true;
                }

                default: {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "not numeric: " + value);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
            return false;
        }

        // Built on the calling thread from the current fields and then posted, so the packet
        // factory always receives a complete style even though only one property changed.
        CaptionStyleCompat style = new CaptionStyleCompat(subtitleStyle.foregroundColor, subtitleStyle.backgroundColor,
                subtitleStyle.windowColor, subtitleStyle.edgeType, subtitleStyle.edgeColor, subtitleStyle.typeface);

        new ExecutorTask<Void>(() -> { subtitlePacketFactory.setCaptionStyle(style); return null; }).execute(executor);

        return true;
    }

    public void setAudioOutput(DigitalAudioOutput audioOutput) {
        this.audioOutput = audioOutput;
    }

    public void setSubtitleBounds(Rect bounds) {
        // Bounds are forwarded only when they differ. The task reads the field when it runs, so a
        // newer rectangle set before then is the one used.
        if (bounds != null && !subtitleBounds.equals(bounds)) {
            subtitleBounds = bounds;
            new ExecutorTask<Void>(() -> { subtitlePacketFactory.setBounds(subtitleBounds); return null; }).execute(executor);
        }
    }

    private void cancelMediaInfoUpdate() {
        handler.removeCallbacks(mediaInfoRunnable);
    }

    private void scheduleMediaInfoUpdate() {
        // Posts one media info report 200 ms ahead; reportMediaInfo posts itself again, forming a
        // loop that only cancelMediaInfoUpdate ends.
        handler.postDelayed(mediaInfoRunnable, 200);
    }

    private void cancelSourceTimeout() {
        handler.removeCallbacks(sourceTimeoutRunnable);
    }

    private void scheduleSourceTimeout(long timeoutMsec) {
        handler.postDelayed(sourceTimeoutRunnable, timeoutMsec);
    }

    /**
     * Returns false, without touching the screen flag, when the bridge, surface view or holder is
     * missing.
     */
    private boolean setScreenOn(boolean screenOn) {
        if (starboardBridge != null) {
            SurfaceView sv = starboardBridge.getSurfaceView();

            if (sv != null) {
                SurfaceHolder h = sv.getHolder();

                if (h != null) {
                    h.setKeepScreenOn(screenOn);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Public forwarders that report through the proxy's native handles; state, video size and
     * tracks use the same native calls as PlayerEventHandler.
     */
    public void notifyStateChanged(int playerState, boolean readyToPlay) {
        nativeOnProxyStateChanged(nativeContext, playerState, readyToPlay);
    }

    public void notifyTracksChanged() {
        nativeOnTracksChanged(smlPlayerNativeContext);
    }

    public void notifyVideoSize(int width, int height, String mimeType) {
        nativeOnProxyVideoSizeChanged(nativeContext, width, height, mimeType);
    }

    /**
     * Copies the Player's stream statistics into stats and returns false when either is missing.
     * The bitrate is the first positive value among video, playing and input bitrate: video 0 and
     * playing 4000000 gives 4000000. rebufferCount is clamped at 0, so the -1 it holds before the
     * first buffering never shows.
     */
    public boolean fillPlaybackStats(PlaybackStatsCollector.PlaybackStats stats) {
        if (stats == null || player == null)
            return false;

        StreamStatistics ss = player.getStreamStatistics();

        int maxBitrate = ss.videoBitrate > 0
                ? ss.videoBitrate
                : ss.playingBitrate > 0
                ? ss.playingBitrate
                : ss.inputBitrate;

        stats.bitrate = maxBitrate;
        stats.droppedFrames = ss.videoPicturesDroppedCount;
        stats.rebufferCount = Math.max(rebufferCount, 0);
        stats.overrunCount = ss.sourceOverrunCount;
        stats.videoContinuityErrors = ss.sourceVideoContinuityCounterCount;
        stats.audioContinuityErrors = ss.sourceAudioContinuityCounterCount;

        return true;
    }

    /**
     * Sends the stream-relative position, the dropped video buffers and whether the player is
     * buffering. Without a player the report is skipped, but the loop keeps running.
     */
    private void reportMediaInfo() {
        if (player != null) {
            long position = player.getCurrentPosition() - getPositionOffset();
            DecoderCounters dc = player.getVideoDecoderCounters();
            int dropped = dc != null ? dc.droppedBufferCount : 0;
            boolean buffering = player.getPlaybackState() == PLAYER_STATE_BUFFERING;

            nativeOnProxyMediaInfoUpdated(nativeContext, position, dropped, buffering);
        }

        scheduleMediaInfoUpdate();
    }

    /**
     * Runs startTimeoutMsec after prepare. If the Player has not reached READY by then, playback
     * is torn down to STATE_FULL as in stop(), and native code gets error code 1. A STATE_REUSE
     * session is left alone.
     */
    private void checkSourceTimeout() {
        if (sessionState == STATE_FULL_INIT && player.getPlaybackState() != PLAYER_STATE_READY){
            cancelMediaInfoUpdate();
            player.stop();
            player.setSurfaceHolder(null);
            sessionState = STATE_FULL;
            nativeOnProxyError(nativeContext, 1, "Source timed out");
        }
    }

    /**
     * Parses the pending proxy URL and starts playback. applyStartState must run before pendingUrl
     * is cleared, because it compares and stores that URL. A missing or empty pending URL does
     * nothing, so after stop a seek without a new init prepares nothing.
     */
    private void prepareFromPendingUrl() {
        if (pendingUrl != null && !pendingUrl.isEmpty()) {
            Player.MediaSourceConfig mc = parseMediaConfig(pendingUrl);

            startState.restorePosOnRestart = parseBoolean(Uri.parse(pendingUrl).getQueryParameter("restorePosOnRestart"), startState.restorePosOnRestart);

            long startTimeoutMsec = parseLong(Uri.parse(pendingUrl).getQueryParameter("startTimeoutMsec"), 0L);

            applyStartState(mc);

            String inputType = Uri.parse(pendingUrl).getQueryParameter("input");

            pendingUrl = null;
            currentUrl = mc.url;

            if (profilerEnabled)
                startProfiler(currentUrl);

            cancelSourceTimeout();

            if (startTimeoutMsec > 0)
                scheduleSourceTimeout(startTimeoutMsec);

            mediaInputManager.reset();

            String extUrl = currentUrl;
            // Only a content URL that carries an input parameter goes to MediaInputManager as
            // STATE_REUSE. Everything else is prepared by the Player, with the rebuffer counter
            // reset to -1.
            if (inputType != null && !inputType.isEmpty() && extUrl.startsWith("content")) {
                sessionState = STATE_REUSE;
                mediaInputManager.start(inputType, Uri.parse(extUrl));
            } else {
                sessionState = STATE_FULL_INIT;
                rebufferCount = -1;
                player.prepare(mc);
            }
        }
    }

    /**
     * Re-prepares the last proxy URL. Because startState.url is fed back as the pending URL,
     * applyStartState restores saved state only if a host resume is pending; otherwise it plays
     * from the URL's own offset.
     */
    private void retryLastSource() {
        if (player != null && !TextUtils.isEmpty(startState.url)) {
            player.stop();
            pendingUrl = startState.url;
            prepareFromPendingUrl();
        }
    }

    /**
     * Builds a MediaSourceConfig from the proxy URL's query parameters. The media URL comes from
     * src, or from uri when src is absent. Numeric and flag parameters fall back to the config
     * defaults when they are missing or malformed.
     */
    private Player.MediaSourceConfig parseMediaConfig(String url) {
        Uri uri = Uri.parse(url);
        String mediaUrl = uri.getQueryParameter("src");

        if (mediaUrl == null)
            mediaUrl = uri.getQueryParameter("uri");

        // The start position begins as the unset marker and is replaced by offset when that
        // parameter is present.
        Player.MediaSourceConfig mc = new Player.MediaSourceConfig(mediaUrl, -9223372036854775807L);

        mc.startPositionMs = parseLong(uri.getQueryParameter("offset"), mc.startPositionMs);

        String val = uri.getQueryParameter("preferredAudioLanguages");
        if (val != null)
            mc.preferredAudioLanguages = splitCommaList(val);

        val = uri.getQueryParameter("preferredSubtitlesLanguages");
        if (val != null)
            mc.preferredSubtitlesLanguages = splitCommaList(val);

        // subtitleSources is a length-prefixed list of entries shaped url#options, where options
        // are &-separated key=value pairs and mimeType defaults to text/vtt. Example:
        // "17:s.vtt#language=en" gives url s.vtt, language en, mimeType text/vtt.
        val = uri.getQueryParameter("subtitleSources");
        if (val != null) {
            mc.subtitleSources = new ArrayList<>();

            for (String s: parseLengthPrefixedStrings(val)) {
                List<String> opts = splitToList(s, "#");

                if (opts.isEmpty())
                    continue;

                String url2 = opts.get(0);
                String lang = null;
                String mimeType = null;

                if (opts.size() > 1) {
                    HashMap<String, String> m = parseKeyValuePairs(splitToList(opts.get(1), "&"), "=");

                    mimeType = m.get("mimeType");
                    lang = m.get("language");
                }

                if (mimeType == null)
                    mimeType = "text/vtt";

                mc.subtitleSources.add(new Player.MediaSourceConfig.SubtitleSource(url2, mimeType, lang));
            }
        }

        // customHttpHeaders is a length-prefixed list of name:value entries: "9:X-Key: ab" gives
        // header X-Key with value ab.
        val = uri.getQueryParameter("customHttpHeaders");
        if (val != null) {
            mc.httpHeaders = parseKeyValuePairs(parseLengthPrefixedStrings(val), ":");
        }

        // Both the short names and the reverse-domain names select a scheme. Any other value
        // leaves drmProperties empty, so no type, license callback or multi-session flag is set.
        String drmScheme = uri.getQueryParameter("drmScheme");

        if (drmScheme != null) {
            mc.drmProperties = new HashMap<>();
            String drmType = "None";

            switch (drmScheme) {
                case "playready":
                case "com.microsoft.playready":
                    drmType = "playready";
                    break;

                case "widevine":
                case "com.widevine.alpha":
                    drmType = "widevine";
                    break;
            }

            switch (drmType) {
                case "playready":
                {
                    mc.drmProperties.put("type", "playready");
                    break;
                }

                case "widevine":
                {
                    mc.drmProperties.put("type", "widevine");
                    break;
                }
            }

            if (mc.drmProperties.containsKey("type")) {
                String drmLicenseUrl = uri.getQueryParameter("drmLicenseUrl");

                // Without drmLicenseUrl the DRM type is still set, but no license callback is
                // attached.
                if (drmLicenseUrl != null) {
                    DrmLicenseFetcher df = new DrmLicenseFetcher(drmLicenseUrl);
                    String keyRequestProperties = uri.getQueryParameter("keyRequestProperties");

                    if (keyRequestProperties != null) {
                        for (Map.Entry<String, String> entry:
                                parseKeyValuePairs(parseLengthPrefixedStrings(keyRequestProperties), ":").entrySet()) {
                            df.addKeyRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }

                    mc.drmCallback = df;
                }

                mc.drmProperties.put("multi-session", "true");
            }
        }


        mc.urlCreator = urlCreator;
        // Non-PCM output is assumed when no audio output has been supplied.
        mc.nonPcmAudioOutput = isNonPcmAudioOutput();
        mc.allowLivePlaybackSpeedControl = parseBoolean(uri.getQueryParameter("allowLivePlaybackSpeedControl"), mc.allowLivePlaybackSpeedControl);
        mc.bandwidthFraction = 0.92F;
        mc.networkBitrateLimit = parseLong(uri.getQueryParameter("networkBitrateLimit"), mc.networkBitrateLimit);
        mc.networkBitrateLimitContentCoeff = parseFloat(uri.getQueryParameter("networkBitrateLimitContentCoeff"), mc.networkBitrateLimitContentCoeff);
        mc.dashOptions.manifestAccumulation.enabled = parseBoolean(uri.getQueryParameter("dashAccumulateDynamicManifest"), mc.dashOptions.manifestAccumulation.enabled);
        mc.dashOptions.manifestAccumulation.durationMs = parseLong(uri.getQueryParameter("dashAccumulateDynamicManifestDurationMs"), mc.dashOptions.manifestAccumulation.durationMs);
        mc.dashOptions.manifestAccumulation.thresholdUs = parseLong(uri.getQueryParameter("dashAccumulateDynamicManifestThresholdUs"), mc.dashOptions.manifestAccumulation.thresholdUs);
        return mc;
    }

    /**
     * Flags are numeric: any non-zero integer is true and "0" is false. Text such as "true" is
     * logged and falls back to defVal.
     */
    private static boolean parseBoolean(String value, boolean defVal) {
        try {
            if (value != null)
                return Integer.parseInt(value) != 0;
        } catch (NumberFormatException e) {
            Log.e(TAG, "not numeric: " + value);
        }

        return defVal;
    }

    private static long parseLong(String value, long defVal) {
        try {
            if (value != null)
                return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "not numeric: " + value);
        }

        return defVal;
    }

    private static float parseFloat(String value, float defVal) {
        try {
            if (value != null)
                return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "not numeric: " + value);
        }

        return defVal;
    }

    // data has the form "<length>:<string><length>:<string>..."
    private ArrayList<String> parseLengthPrefixedStrings(String data) {
        // Reads each length, then takes exactly that many characters, so values may themselves
        // contain colons. Example: "3:abc2:de" gives [abc, de]. Parsing stops at a missing or
        // empty length, a negative or non-numeric length, or a length running past the end, and
        // the entries read so far are kept.
        ArrayList<String> result = new ArrayList<>();
        int start = 0;

        while (start < data.length()) {
            int separator = data.indexOf(":", start);

            if (separator < 0 || separator == start)
                break;

            String lengthStr = data.substring(start, separator);

            try {
                int segmentLength = Integer.parseInt(lengthStr);

                if (segmentLength < 0)
                    break;

                start = separator + 1 + segmentLength;

                result.add(data.substring(separator + 1, start));
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBoundsException");
                break;
            } catch (NumberFormatException e) {
                Log.e(TAG, "not numeric: " + lengthStr);
                break;
            }
        }

        return result;
    }

    private List<String> splitToList(String value, String regexp) {
        // Uses String.split, so the separator is a regular expression and trailing empty pieces
        // are dropped; the returned list has a fixed size.
        return Arrays.asList(value.split(regexp));
    }

    private List<String> splitCommaList(String value) {
        return splitToList(value, ",");
    }

    /**
     * Splits each item at the first delimiter and trims both sides. Items without the delimiter,
     * items starting with it, and items with a blank key are skipped; a repeated key keeps its
     * last value.
     */
    private HashMap<String, String> parseKeyValuePairs(List<String> list, String delim) {
        HashMap<String, String> values = new HashMap<>();

        for (String item: list) {
            int valIndex = item.indexOf(delim);

            if (valIndex <= 0)
                continue;

            String key = item.substring(0, valIndex).trim();
            String val = item.substring(valIndex + delim.length()).trim();

            if (!key.isEmpty()) {
                values.put(key, val);
            }
        }

        return values;
    }

    /**
     * Any active profiling session is finished first. The new session opens a Prepare task, which
     * the first BUFFERING state closes.
     */
    private void startProfiler(String streamName) {
        stopProfiler();

        profilerActive = true;

        nativeProfilerStart(streamName);
        nativeProfilerTaskStart("Prepare");
    }

    private void stopProfiler() {
        if (!profilerActive)
            return;

        nativeProfilerFinish();
        profilerActive = false;
    }

    /**
     * Returns 70% of the app's memory class, using the large class when the manifest flag is set:
     * 256 MB gives (int)(0.7 × 268435456) = 187904819 bytes. Returns -1 when there is no context
     * or no ActivityManager, or when the package lookup fails.
     */
    private int getMaxBufferSize() {
        final double HEAP_MEM_OVERSUBSCRIPTION = 0.7;
        int heapSize = -1;
        if (context != null) {
            try {
                // 1048576 is ApplicationInfo.FLAG_LARGE_HEAP
                boolean haveLargeHeapFlag = context.getPackageManager() != null &&
                        (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & 1048576) != 0;

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    int heapSizeMB = haveLargeHeapFlag ? am.getLargeMemoryClass() : am.getMemoryClass();

                    heapSize = (int) (HEAP_MEM_OVERSUBSCRIPTION * (heapSizeMB * 1024 * 1024));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error: ", e);
            }
        }

        return heapSize;
    }

    private long getPositionOffset() {
        if (player != null) {
            long offset = player.getPositionOffset();
            // -9223372036854775807L means the offset is unset
            if (offset != -9223372036854775807L)
                return offset;
        }
        return 0;
    }

    /**
     * Restores saved state only when a host resume asked for it and the pending URL is the saved
     * one; a track field of -1 means no saved choice. Otherwise the URL is recorded as the new
     * video and playback starts at once. The request flag is cleared either way, so only the first
     * prepare after a resume restores. Needs a non-null player and pendingUrl.
     */
    private void applyStartState(Player.MediaSourceConfig mc) {
        if (startState.restoreRequested && pendingUrl.equals(startState.url)) {
            if (startState.restorePosOnRestart) {
                mc.startPositionMs = startState.startPositionMs;
            }

            player.setPlayWhenReady(!startState.paused);

            if (startState.audioTrack >= 0) {
                mc.audioTrack = startState.audioTrack;
            }

            if (startState.videoTrack >= 0) {
                mc.videoTrack = startState.videoTrack;
            }

            if (startState.textTrack >= 0) {
                mc.textTrack = startState.textTrack;
            }
        } else {
            // Новое видео
            startState.url = pendingUrl;
            player.setPlayWhenReady(true);
        }

        startState.restoreRequested = false;
    }

    /**
     * Keeps the last size characters behind "...": a 100-character path with size 70 becomes 73
     * characters. Shorter or null input is returned as it is.
     */
    private String tailOf(String s, int size) {
        if (s != null && s.length() > size) {
            StringBuilder sb = new StringBuilder("...");
            sb.append(s.substring(s.length() - size));
            return sb.toString();
        } else {
            return s;
        }
    }

    /**
     * Keeps the first size characters followed by "..."; shorter or null input is returned as it
     * is.
     */
    private String headOf(String s, int size) {
        if (s != null && s.length() > size) {
            StringBuilder sb = new StringBuilder(s.substring(0, size));
            sb.append("...");
            return sb.toString();
        } else {
            return s;
        }
    }

    /**
     * Type 0 is ExoPlayer's source error type. Such an error counts as retryable only if a
     * BehindLiveWindowException appears somewhere in its cause chain.
     */
    private boolean isNetworkError(ExoPlaybackException error) {
        if (error.type == 0) {
            for (Throwable check = error.getSourceException(); check != null; check = check.getCause()) {
                if (check instanceof BehindLiveWindowException) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The output counts as non-PCM unless it reports exactly "PCM". With no audio output the
     * answer is true, but a failing query gives false.
     */
    private boolean isNonPcmAudioOutput() {
        if (audioOutput == null)
            return true;

        try {
            String enc = audioOutput.getDigitalAudioOutputMode();
            return enc != null && !enc.equals("PCM");
        } catch (Exception e) {
            Log.e(TAG, "cannot get current digital audio output mode", e);
            return false;
        }
    }

    /**
     * For the listed model, moves an off-screen rectangle so that BORDER_VISIBLE_SIZE pixels of it
     * stay inside the surface's parent view, keeping its size. Other models, a null rectangle, a
     * missing bridge or a missing parent return the input. Example: parent width 1920, left 1910,
     * width 400 gives left 1900, right 2300; right edge 5, width 300 gives left -280, right 20.
     */
    public Rect adjustBoundsForDevice(Rect srcBounds, String deviceModel) {
        if (srcBounds == null || starboardBridge == null)
            return srcBounds;

        boolean adjPos = false;
        String[] unsupportedDeviceModels = new String[] {
                UNSUPPORTED_RECTANGLE_BOX_DEVICEMODEL
        };

        for (String model: unsupportedDeviceModels) {
            if (model.equals(deviceModel)) {
                adjPos = true;
                break;
            }
        }

        if (!adjPos)
            return srcBounds;

        SurfaceView sv = starboardBridge.getSurfaceView();
        View v = (View)sv.getParent();

        if (v == null)
            return srcBounds;

        int rw = v.getWidth();
        int rh = v.getHeight();

        int l = srcBounds.left;
        int t = srcBounds.top;
        int r = srcBounds.right;
        int b = srcBounds.bottom;

        if (r < BORDER_VISIBLE_SIZE) {
            l = (int)BORDER_VISIBLE_SIZE - srcBounds.width();
            r = (int)BORDER_VISIBLE_SIZE;
        } else if ((rw - l) < BORDER_VISIBLE_SIZE) {
            l = rw - (int)BORDER_VISIBLE_SIZE;
            r = l + srcBounds.width();
        }

        if (b < BORDER_VISIBLE_SIZE) {
            t = (int)BORDER_VISIBLE_SIZE - srcBounds.height();
            b = (int)BORDER_VISIBLE_SIZE;
        } else if ((rh - t) < BORDER_VISIBLE_SIZE) {
            t = rh - (int)BORDER_VISIBLE_SIZE;
            b = t + srcBounds.height();
        }

        return new Rect(l, t, r, b);
    }

    /**
     * Tracks default to -1 and the position to the unset marker, which means nothing to restore.
     */
    private static class PlaybackStartState {
        public boolean restorePosOnRestart;
        public boolean restoreRequested;
        public String url;
        public long startPositionMs;
        public boolean paused;
        public int audioTrack;
        public int videoTrack;
        public int textTrack;

        private PlaybackStartState() {
            reset();
        }

        private void reset() {
            restorePosOnRestart = false;
            restoreRequested = false;
            url = "";
            startPositionMs = -9223372036854775807L;
            paused = false;
            audioTrack = -1;
            videoTrack = -1;
            textTrack = -1;
        }
    }

    @UsedByNative
    private static class ProxyArgs {

    }

    /**
     * Receives Player callbacks and forwards them to native code; it also drives the screen-on
     * flag, the rebuffer count, the stats collector and the source timeout.
     */
    private class PlayerEventHandler implements Player.PlayerEventListener {

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (isNetworkError(error)) {
                // Пытаемся поднять поток еще раз
                retryLastSource();
                return;
            }

            // Native code gets 0 for source errors not caused by a0.f and 1 for everything else;
            // retried errors are not reported.
            int errorType = error.type == 0 && !(error.getCause() instanceof a0.f) ? 0 : 1;

            cancelSourceTimeout();

            nativeOnProxyError(nativeContext, errorType, error.getMessage());
        }

        @Override
        public void onTracksChanged(Player.TrackInfo[][] trackGroups, int[] trackIndexes) {
            nativeOnTracksChanged(smlPlayerNativeContext);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only a change of state is reported; the same state with a new playWhenReady still
            // updates the screen flag below.
            if (playbackState != lastPlayerState) {
                nativeOnProxyStateChanged(nativeContext, playbackState, playWhenReady);
                lastPlayerState = playbackState;

                switch (playbackState) {
                    case PLAYER_STATE_READY:
                        statsCollector.onPlaybackReady(currentUrl);
                        cancelSourceTimeout();
                        break;

                    case PLAYER_STATE_BUFFERING:
                        rebufferCount += 1;
                        break;

                    case PLAYER_STATE_ENDED:
                        cancelSourceTimeout();
                        break;

                    case PLAYER_STATE_IDLE:
                        statsCollector.onPlaybackIdle();
                        cancelSourceTimeout();
                        break;
                }
            }

            boolean screenOn = keepScreenOnEternally
                    || (keepScreenOnWhilePlaying && playbackState == PLAYER_STATE_READY
                    && playWhenReady);

            setScreenOn(screenOn);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            String mimeType = null;

            Log.i(TAG, "onVideoSizeChanged: " + Integer.toString(width) + 'x' + Integer.toString(height) + " AR=" + Float.toString(pixelWidthHeightRatio));

            Format videoFormat = player.getVideoFormat();

            if (videoFormat != null)
                mimeType = videoFormat.sampleMimeType;

            // Display aspect ratio from the pixel ratio: 1440x1080 with ratio 1.3333 gives
            // 1920/1080 ≈ 1.78, and native code receives width 1920. A zero height falls back to
            // 1.
            videoPixelAspectRatio = height == 0 ? 1.0F : (width * pixelWidthHeightRatio) / (float) height;

            nativeOnProxyVideoSizeChanged(nativeContext, (int)(width * pixelWidthHeightRatio),
                    height, mimeType);

            nativeOnVideoSizeChanged(smlPlayerNativeContext);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }
    }

    /**
     * Drops cues while subtitles are disabled. An empty cue list is sent as an empty packet, and
     * other lists are rendered by the packet factory.
     */
    private class SubtitleCueHandler implements Player.CueReceiver {
        @Override
        public void onCues(List<Cue> list) {
            if (!subtitlesEnabled)
                return;

            SubtitlePacket packet = null;

            if (list.isEmpty()) {
                packet = SubtitlePacket.empty();
            } else if (subtitlePacketFactory != null) {
                packet = subtitlePacketFactory.createPacket(list);
            }

            if (packet != null)
                nativeOnSubtitlePacket(smlPlayerNativeContext, packet);
        }
    }

    /**
     * Starts from CaptionStyleCompat.DEFAULT. setSubtitlesStyle changes only the colors and the
     * typeface, so window color and edge settings keep their defaults.
     */
    private static class SubtitleStyle {
        public int foregroundColor;
        public int backgroundColor;
        public int windowColor;
        public int edgeType;
        public int edgeColor;
        public Typeface typeface;

        private SubtitleStyle() {
            CaptionStyleCompat template = CaptionStyleCompat.DEFAULT;
            foregroundColor = template.foregroundColor;
            backgroundColor = template.backgroundColor;
            windowColor = template.windowColor;
            edgeType = template.edgeType;
            edgeColor = template.edgeColor;
            typeface = template.typeface;
        }
    }

    /**
     * Calls the superclass handler first, then turns load, DRM, track, first-frame and state
     * events into native profiler tasks while a profiling session is active.
     */
    private class ProfilingAnalyticsListener extends SubtitleView {
        @Override
        public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            super.onLoadStarted(eventTime, loadEventInfo, mediaLoadData);

            // Load tasks are named by the last 70 characters of the URI path, so the start and
            // stop calls for the same load use the same name.
            if (profilerActive)
                nativeProfilerTaskStart(tailOf(loadEventInfo.uri.getPath(), 70));
        }

        @Override
        public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            super.onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);

            if (profilerActive)
                nativeProfilerTaskStop(tailOf(loadEventInfo.uri.getPath(), 70));
        }

        @Override
        public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);

            if (profilerActive)
                nativeProfilerTaskStop(tailOf(loadEventInfo.uri.getPath(), 70));
        }

        @Override
        public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            super.onLoadCanceled(eventTime, loadEventInfo, mediaLoadData);

            if (profilerActive)
                nativeProfilerTaskStop(tailOf(loadEventInfo.uri.getPath(), 70));
        }

        @Override
        public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
            super.onDrmKeysLoaded(eventTime);

            if (profilerActive)
                nativeProfilerTaskStop("DRM:LoadKeys");
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
            super.onRenderedFirstFrame(eventTime, output, renderTimeMs);

            if (profilerActive)
                nativeProfilerTaskStop("RenderFirstFrame");
        }

        @Override
        public void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
            super.onPlaybackStateChanged(eventTime, state);

            // Entering BUFFERING ends Prepare and opens the three tasks that the rest of startup
            // closes. READY closes the last of them and finishes the session, and any other new
            // state finishes it at once.
            if (profilerActive && state != lastPlayerState) {
                switch (state) {
                    case PLAYER_STATE_BUFFERING:
                        nativeProfilerTaskStop("Prepare");
                        nativeProfilerTaskStart("GetTracks");
                        nativeProfilerTaskStart("RenderFirstFrame");
                        nativeProfilerTaskStart("Player:STATE_READY");
                        break;

                    case PLAYER_STATE_READY:
                        nativeProfilerTaskStop("Player:STATE_READY");
                        stopProfiler();
                        break;

                    default:
                        stopProfiler();
                        break;
                }
            }
        }

        @Override
        public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
            super.onPlayerError(eventTime, error);

            stopProfiler();
        }

        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, Player.TrackInfo[][] trackGroups, int[] mediaTrackGroupTypes, int[] mediaTrackTypes, int[] mediaTrackSelectedIndex) {
            super.onTracksChanged(eventTime, trackGroups, mediaTrackGroupTypes, mediaTrackTypes, mediaTrackSelectedIndex);

            if (profilerActive)
                nativeProfilerTaskStop("GetTracks");
        }

        @Override
        public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format videoFormat, DecoderReuseEvaluation decoderReuseEvaluation) {
            super.onVideoInputFormatChanged(eventTime, videoFormat, decoderReuseEvaluation);
            logDecoderFormat(videoFormat);
        }

        @Override
        public void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format audioFormat, DecoderReuseEvaluation decoderReuseEvaluation) {
            super.onAudioInputFormatChanged(eventTime, audioFormat, decoderReuseEvaluation);
            logDecoderFormat(audioFormat);
        }

        /**
         * Logs the decoder input format and records it as a zero-length profiler task, named by at
         * most 110 characters plus "...".
         */
        private void logDecoderFormat(Format format) {
            if (profilerActive) {
                StringBuilder sb = new StringBuilder();

                sb.append("DecoderInputFormat: ").append(Format.toLogString(format));

                Log.i(TAG, sb.toString());

                String logString = headOf(sb.toString(), 110);

                nativeProfilerTaskStart(logString);
                nativeProfilerTaskStop(logString);
            }
        }
    }

    /**
     * Fetches DRM licenses over HTTP from drmLicenseUrl, with a user agent built from the app
     * label. It times the key request and then opens DRM:LoadKeys, which onDrmKeysLoaded closes.
     */
    private class DrmLicenseFetcher implements Player.DrmCallback {
        private final HttpMediaDrmCallback callback;

        private DrmLicenseFetcher(String url) {
            String userAgent = Util.getUserAgent(context,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());

            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null);

            callback = new HttpMediaDrmCallback(url, httpDataSourceFactory);
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
            byte[] response;

            if (profilerActive)
                nativeProfilerTaskStart("DRM:ExecuteKeyRequest");

            response = callback.executeKeyRequest(uuid, request);

            if (profilerActive) {
                nativeProfilerTaskStop("DRM:ExecuteKeyRequest");
                nativeProfilerTaskStart("DRM:LoadKeys");
            }

            return response;
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
            return callback.executeProvisionRequest(uuid, request);
        }

        /**
         * Properties parsed from keyRequestProperties are set on the HTTP callback and sent with
         * key requests.
         */
        private void addKeyRequestProperty(String name, String value) {
            callback.setKeyRequestProperty(name, value);
        }
    }

    /**
     * Gives the Player access to native URL-creation logic; each call uses smlPlayerNativeContext
     * as it is at call time.
     */
    private class UrlCreatorBridge implements Player.UrlCreator {

        @Override
        public void setUrl(String url) {
            nativeUrlCreatorSetUrl(smlPlayerNativeContext, url);
        }

        @Override
        public String waitForUrl(int timeout) {
            return nativeUrlCreatorWaitForUrl(smlPlayerNativeContext, timeout);
        }

        @Override
        public int getDefaultTimeout() {
            return nativeUrlCreatorDefaultTimeout(smlPlayerNativeContext);
        }

        @Override
        public boolean isUrlAccepted() {
            return nativeUrlCreatorIsUrlAccepted(smlPlayerNativeContext);
        }

        @Override
        public void modifyUrlDate(Date startDate, Date endDate) {
            nativeUrlCreatorModifyUrlDate(smlPlayerNativeContext, startDate, endDate);
        }
    }

    /* callbacks to a player */
    private native void nativeOnProxyStateChanged(long nativeHandle, int state, boolean playWhenReady);
    private native void nativeOnTracksChanged(long smlPlayerNativeHandle);
    private native void nativeOnProxyVideoSizeChanged(long nativeHandle, int width, int height, String mimeType);
    private native void nativeOnVideoSizeChanged(long smlPlayerNativeHandle);
    private native void nativeOnProxyError(long nativeHandle, int code, String message);
    private native void nativeOnProxyMediaInfoUpdated(long nativeHandle, long positionMillisec, int droppedFrames, boolean buffering);
    private native void nativeOnSubtitlePacket(long nativeHandle, SubtitlePacket subtitlePacket);
    /**
     * Called from the Authenticator installed in the constructor; a null result means no
     * credentials for that URL.
     */
    private native PasswordAuthentication nativeOnGetAuthentication(long nativeHandle, String url);
    private native void nativeProfilerStart(String streamName);
    private native void nativeProfilerTaskStart(String taskName);
    private native void nativeProfilerTaskStop(String taskName);
    private native void nativeProfilerFinish();

    /* callbacks to the url creator */
    private native void nativeUrlCreatorSetUrl(long nativeHandle, String url);
    private native String nativeUrlCreatorWaitForUrl(long nativeHandle, int timeout);
    private native int nativeUrlCreatorDefaultTimeout(long nativeHandle);
    private native boolean nativeUrlCreatorIsUrlAccepted(long nativeHandle);
    private native void nativeUrlCreatorModifyUrlDate(long nativeHandle, Date startDate, Date endDate);
}
