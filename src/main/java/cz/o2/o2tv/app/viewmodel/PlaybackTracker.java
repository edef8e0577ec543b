/*
 * Sends playback analytics events when a stream has played for zero, one and three minutes, and a
 * switch event when playback leaves a live stream for startover or timeshift. The observer
 * attaches the event listener to whichever player was emitted last. While playback is ready and
 * wanted, the listener starts a one-second tick on a Handler, and each tick checks an elapsed-time
 * counter against the thresholds. Each threshold fires at most once per tracker, with the kind of
 * event chosen from the current stream's type and headers.
 */
package cz.o2.o2tv.app.viewmodel;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.StreamType;
import cz.o2.o2tv.app.analytics.GoogleAnalyticsTracker;
import cz.o2.o2tv.app.analytics.LiveOneMinuteEvent;
import cz.o2.o2tv.app.analytics.LiveStartEvent;
import cz.o2.o2tv.app.analytics.LiveSwitchEvent;
import cz.o2.o2tv.app.analytics.LiveThreeMinutesEvent;
import cz.o2.o2tv.app.analytics.RecordingOneMinuteEvent;
import cz.o2.o2tv.app.analytics.RecordingStartEvent;
import cz.o2.o2tv.app.analytics.RecordingThreeMinutesEvent;
import cz.o2.o2tv.app.analytics.VodOneMinuteEvent;
import cz.o2.o2tv.app.analytics.VodStartEvent;
import cz.o2.o2tv.app.analytics.VodThreeMinutesEvent;
import cz.o2.o2tv.app.analytics.model.StreamAnalyticsEvent;

import kotlin.NoWhenBranchMatchedException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlaybackTracker {

    private final Observer<SimpleExoPlayer> observer;
    private final Player.EventListener listener;
    private SimpleExoPlayer currentPlayer;

    /**
     * Milliseconds of playback counted by the ticks, advanced by 1000 on each tick rather than
     * read from the player.
     */
    private long position;
    private final Runnable tickRunnable;
    private Handler handler;
    /**
     * Insertion-ordered flags, one per threshold, set to true once its event has been sent;
     * nothing here clears them, not even updateStream.
     */
    private final Map<TimeThreshold, Boolean> thresholds;
    private MediaStream stream;

    public PlaybackTracker(@NonNull MediaStream initStream) {

        super();

        this.stream = initStream;
        this.observer = new Observer<SimpleExoPlayer>() {
            @Override
            public final void onChanged(SimpleExoPlayer player) {
                // When a different player arrives, the old player loses the listener and any
                // pending tick is cancelled, so two players never drive the same counter.
                if (currentPlayer != null && currentPlayer != player) {
                    currentPlayer.removeListener(PlaybackTracker.this.listener);
                    handler.removeCallbacks(tickRunnable);
                }
                currentPlayer = player;
                if (player != null) {
                    // Only the latest player emitted keeps the listener, so it alone drives the
                    // position counter.
                    player.addListener(PlaybackTracker.this.listener);
                }

            }
        };
        this.listener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Turning play off resets the counter to zero, so the one-minute and three-minute
                // thresholds need that much unbroken playback after the last pause. Buffering
                // while play is still wanted keeps the counter.
                if (!playWhenReady) {
                    position = 0L;
                }

                // Any pending tick is cancelled before a new one may start, so state changes never
                // leave two tick chains running.
                handler.removeCallbacks(tickRunnable);
                // 3 is the ready playback state
                boolean playing = playWhenReady && playbackState == 3;
                if (playing) {
                    tickPosition();
                }

            }
        };
        this.tickRunnable = new Runnable() {
            @Override
            public final void run() {
                tickPosition();
            }
        };
        // A Handler built with no arguments uses the looper of the thread that constructs this
        // object, so ticks and their analytics calls run on that thread.
        this.handler = new Handler();
        this.thresholds = new LinkedHashMap<>();
        thresholds.put(TimeThreshold.ZERO, false);
        thresholds.put(TimeThreshold.ONE_MINUTE, false);
        thresholds.put(TimeThreshold.THREE_MINUTES, false);
    }

    public final Observer<SimpleExoPlayer> getObserver() {
        return observer;
    }

    /**
     * Sends an event for each threshold reached for the first time and schedules the next tick in a second.
     */
    private void tickPosition() {
        // Cancels any pending tick, so a direct call from the listener does not overlap the one
        // already scheduled.
        handler.removeCallbacks(tickRunnable);
        for (Map.Entry<TimeThreshold, Boolean> entry : thresholds.entrySet()) {
            TimeThreshold key = entry.getKey();
            boolean value = entry.getValue().booleanValue();
            // Trace: the first tick sees position 0 and sends the start event, and the nth tick
            // sees (n - 1) * 1000. ONE_MINUTE therefore fires on tick 61 at 60000, and
            // THREE_MINUTES on tick 181 at 180000.
            if (position >= key.getDurationMillis() && !value) {
                GoogleAnalyticsTracker.AnalyticsManager.trackEvent(createEvent(key));
                // The flag is set even when createEvent returned null, so a threshold reached
                // without usable headers sends nothing for that threshold later either.
                thresholds.put(key, true);
            }
        }
        position += 1000L;
        handler.postDelayed(tickRunnable, 1000L);
    }

    public final void updateStream(@NonNull MediaStream value) {
        // The switch event must go out before the field is replaced, because it compares the old
        // stream's type and reads the old stream's headers. The position and the flags are kept.
        sendSwitchEvent(value);
        stream = value;
    }

    private void sendSwitchEvent(MediaStream newStream) {
        // Only a change from live to startover or from live to timeshift counts, and only when the
        // old stream carries a channel_key header.
        if (this.stream.getType() == StreamType.LIVESTREAM && (newStream.getType() == StreamType.STARTOVER || newStream.getType() == StreamType.TIMESHIFT)) {
            HashMap<String, String> headers = this.stream.getHeaders();
            String channelKey = headers != null ? headers.get("channel_key") : null;
            String streamName = this.stream.getName();
            if (channelKey != null) {
                GoogleAnalyticsTracker.AnalyticsManager.trackEvent(new LiveSwitchEvent(channelKey, streamName));
            }
        }

    }

    private StreamAnalyticsEvent createEvent(TimeThreshold threshold) {
        StreamAnalyticsEvent result = null;
        HashMap<String, String> headers;
        String channelKey;
        String streamName;
        // Live streams need a channel_key header; without it the result stays null.
        if (this.stream.getType() == StreamType.LIVESTREAM) {
            headers = this.stream.getHeaders();
            channelKey = headers != null ? headers.get("channel_key") : null;
            streamName = this.stream.getName();
            if (channelKey != null) {

                switch (threshold) {
                    case ZERO:
                        result = new LiveStartEvent(channelKey, streamName);
                        break;
                    case ONE_MINUTE:
                        result = new LiveOneMinuteEvent(channelKey, streamName);
                        break;
                    case THREE_MINUTES:
                        result = new LiveThreeMinutesEvent(channelKey, streamName);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
        } else {
            String isRecorded;
            // Timeshift streams produce recording events only when the is_recorded header parses
            // as true, a case-insensitive "true"; otherwise nothing is produced.
            if (this.stream.getType() == StreamType.TIMESHIFT) {
                headers = this.stream.getHeaders();

                if (headers != null) {
                    isRecorded = headers.get("is_recorded");
                    if (isRecorded != null && Boolean.parseBoolean(isRecorded)) {
                        headers = this.stream.getHeaders();
                        channelKey = headers != null ? headers.get("channel_key") : null;
                        streamName = this.stream.getName();
                        if (channelKey != null) {

                            switch (threshold) {
                                case ZERO:
                                    result = new RecordingStartEvent(channelKey, streamName);
                                    break;
                                case ONE_MINUTE:
                                    result = new RecordingOneMinuteEvent(channelKey, streamName);
                                    break;
                                case THREE_MINUTES:
                                    result = new RecordingThreeMinutesEvent(channelKey, streamName);
                                    break;
                                default: throw new NoWhenBranchMatchedException();
                            }

                        }
                    }
                }
            }
            // Video-on-demand events take the asset name and then the entity_id header. Any other
            // stream type, such as startover, leaves the result null.
            if (this.stream.getType() == StreamType.VOD) {
                headers = this.stream.getHeaders();
                String entityId = headers != null ? headers.get("entity_id") : null;
                String assetName = this.stream.getName();
                if (entityId != null) {
                    switch (threshold) {
                        case ZERO:
                            result = new VodStartEvent(assetName, entityId);
                            break;
                        case ONE_MINUTE:
                            result = new VodOneMinuteEvent(assetName, entityId);
                            break;
                        case THREE_MINUTES:
                            result = new VodThreeMinutesEvent(assetName, entityId);
                            break;
                        default: throw new NoWhenBranchMatchedException();

                    }
                }
            }
        }
        return result;
    }


}
