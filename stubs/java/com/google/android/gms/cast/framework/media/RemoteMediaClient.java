// Stand-in for the Google Cast framework's RemoteMediaClient (see framework.CastContext): the media
// channel of the one stand-in device. It plays nothing. It keeps the queue it is given (passed
// through JSON as to a receiver, which gives each item an id), a player state, and a position that
// moves with the clock while playing; it reports status and progress to the registered listeners on
// the main looper. Loading fetches the stream's playlist, as a receiver does, and fails when it
// doesn't answer. Every command it gets is kept, in order, in getCommands() for tests.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler handler;
    private final List<String> commands = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<ProgressListener, Runnable> progressTickers = new HashMap<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int currentIndex = -1;
    private int nextItemId = 1;
    private int loads;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long positionTakenAt;

    /** Made by the stand-in CastSession, with a handler on the main looper. */
    public RemoteMediaClient(Handler handler) {
        this.handler = handler;
    }

    /** For tests: the commands received so far, oldest first. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** Called by the stand-in CastSession too, for volume and mute. */
    public synchronized void record(String command) {
        commands.add(command);
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        if (items == null || startIndex < 0 || startIndex >= items.length) {
            throw new IllegalArgumentException("No item at start index " + startIndex);
        }
        record("queueLoad " + items[startIndex].getMedia().getContentId() + " at " + playPosition + " ms, "
                + items.length + " item(s), repeat mode " + repeatMode);
        queue.clear();
        for (MediaQueueItem item : items) {
            queue.add(receive(item, nextItemId++));
        }
        currentIndex = startIndex;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        playerState = MediaStatus.PLAYER_STATE_LOADING;
        setPosition(playPosition);
        notifyListeners(true);
        // As a receiver does, the device fetches the stream's playlist: it plays once that answers,
        // and reports a load error (idle) when it does not.
        final int load = ++loads;
        final String url = items[startIndex].getMedia().getContentId();
        new Thread(() -> {
            final boolean answered = answers(url);
            handler.post(() -> {
                if (load == loads) {
                    playerState = answered ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_IDLE;
                    idleReason = answered ? MediaStatus.IDLE_REASON_NONE : MediaStatus.IDLE_REASON_ERROR;
                    setPosition(positionMs);
                    notifyListeners(false);
                }
            });
        }).start();
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Replaces the queue items that have the same item ids. */
    public void queueUpdateItems(MediaQueueItem[] items, JSONObject customData) {
        record("queueUpdateItems " + items.length + " item(s)");
        for (MediaQueueItem item : items) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getItemId() == item.getItemId()) {
                    queue.set(i, receive(item, item.getItemId()));
                }
            }
        }
        notifyListeners(true);
    }

    public void seek(long position) {
        record("seek " + position);
        if (getCurrentItem() != null) {
            setPosition(position);
            notifyListeners(false);
        }
    }

    public void togglePlayback() {
        if (isPlaying()) {
            record("pause");
            setPosition(getApproximateStreamPosition());
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        } else if (getCurrentItem() != null) {
            record("play");
            setPosition(getApproximateStreamPosition());
            idleReason = MediaStatus.IDLE_REASON_NONE;
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
        notifyListeners(false);
    }

    public MediaQueueItem getCurrentItem() {
        return currentIndex < 0 ? null : queue.get(currentIndex);
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getApproximateStreamPosition() {
        long position = isPlaying() ? positionMs + SystemClock.elapsedRealtime() - positionTakenAt : positionMs;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** The duration the loaded MediaInfo gives (-1 when it gives none), 0 with nothing loaded. */
    public long getStreamDuration() {
        MediaQueueItem item = getCurrentItem();
        return item == null ? 0 : item.getMedia().getStreamDuration();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The listener gets the position every periodMs while media is loaded. */
    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        if (listener == null) {
            return false;
        }
        removeProgressListener(listener);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (getCurrentItem() != null) {
                    finishAtEnd();
                    listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                }
                handler.postDelayed(this, periodMs);
            }
        };
        progressTickers.put(listener, tick);
        handler.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressTickers.remove(listener);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    /** Called by the stand-in CastSession when the device disconnects. */
    public void end() {
        record("disconnect");
        for (Runnable tick : progressTickers.values()) {
            handler.removeCallbacks(tick);
        }
        progressTickers.clear();
    }

    private void finishAtEnd() {
        long duration = getStreamDuration();
        if (isPlaying() && duration > 0 && getApproximateStreamPosition() >= duration) {
            setPosition(duration);
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            notifyListeners(false);
        }
    }

    private void setPosition(long position) {
        positionMs = Math.max(0, position);
        positionTakenAt = SystemClock.elapsedRealtime();
    }

    private static MediaQueueItem receive(MediaQueueItem item, int itemId) {
        try {
            JSONObject json = item.toJson();
            json.put("itemId", itemId);
            return new MediaQueueItem(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Item can't be sent", e);
        }
    }

    private void notifyListeners(final boolean queueChanged) {
        handler.post(() -> {
            for (Listener listener : new ArrayList<>(listeners)) {
                if (queueChanged) {
                    listener.onQueueStatusUpdated();
                    listener.onMetadataUpdated();
                }
                listener.onStatusUpdated();
            }
        });
    }
}
