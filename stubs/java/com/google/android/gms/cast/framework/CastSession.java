// Stand-in for the Google Cast framework's CastSession (see CastContext): the connection to the one
// device. Volume and mute changes are recorded in the RemoteMediaClient's command list and reported
// back to the Cast.Listeners on the main looper.
package com.google.android.gms.cast.framework;

import android.os.Handler;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public final class CastSession {
    private final Handler handler;
    private final RemoteMediaClient remoteMediaClient;
    private final List<Cast.Listener> castListeners = new ArrayList<>();
    private boolean connected = true;
    private double volume = 1.0;
    private boolean mute;

    CastSession(Handler handler) {
        this.handler = handler;
        remoteMediaClient = new RemoteMediaClient(handler);
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public double getVolume() {
        checkConnected();
        return volume;
    }

    /**
     * Unlike the Cast framework's setVolume and setMute, neither method declares IOException, and
     * no command reaches a device: each change is only recorded and reported to the listeners.
     */
    public void setVolume(double volume) {
        checkConnected();
        this.volume = Math.max(0.0, Math.min(1.0, volume));
        remoteMediaClient.record("volume " + this.volume);
        notifyVolumeChanged();
    }

    public boolean isMute() {
        checkConnected();
        return mute;
    }

    public void setMute(boolean mute) {
        checkConnected();
        this.mute = mute;
        remoteMediaClient.record("mute " + mute);
        notifyVolumeChanged();
    }

    public void addCastListener(Cast.Listener listener) {
        castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }

    void end() {
        connected = false;
        remoteMediaClient.end();
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected to a device");
        }
    }

    private void notifyVolumeChanged() {
        handler.post(() -> {
            for (Cast.Listener listener : new ArrayList<>(castListeners)) {
                listener.onVolumeChanged();
            }
        });
    }
}
