/*
 * Relays seek bar touches to a DynamicPlayerControlView. A drag marks the view as seeking and
 * pauses the player. Each user move records the position and refreshes the time text. Release
 * seeks to the recorded position and restores the earlier play state. The two fields carry state
 * from the start and move callbacks to the stop callback, so they rely on the widget calling them
 * in that order.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;

public final class DynamicSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final DynamicPlayerControlView view;
    /**
     * -1 means no user move since the last release; any value from zero up is a position waiting
     * to be sought to.
     */
    private int lastProgress = -1;
    private boolean wasPlaying;

    DynamicSeekBarListener(DynamicPlayerControlView controlView) {
        this.view = controlView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            lastProgress = i;
            DynamicPlayerControlView.refreshTimeText(view, i);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        DynamicPlayerControlView.setUserSeeking(view, true);
        Player player = view.getPlayer();
        // Remembers whether the player was set to play before the drag paused it, so release can
        // put it back; with no player this is false.
        wasPlaying = player != null ? player.getPlayWhenReady() : false;
        player = view.getPlayer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.lastProgress >= 0L) {
            // A release later than 300 below the elapsed value snaps to the elapsed value itself:
            // with elapsed 1000, a release at 800 becomes 1000, while a release at 650 stays 650.
            if (this.lastProgress > DynamicPlayerControlView.getElapsedSeconds(view) - 300) {
                this.lastProgress = DynamicPlayerControlView.getElapsedSeconds(view);
            }
            DynamicPlayerControlView.setSeekPosition(view, this.lastProgress);
            Player player = view.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(this.wasPlaying);
            }
            // Reset so that a later touch with no movement takes the else branch and only restores
            // playback.
            this.lastProgress = -1;
            DynamicPlayerControlView.startProgressUpdates(view);
        } else {
            Player player = view.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(this.wasPlaying);
            }
        }
        DynamicPlayerControlView.setUserSeeking(view, false);
    }
}
