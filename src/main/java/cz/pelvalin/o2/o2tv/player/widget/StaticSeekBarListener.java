/*
 * Turns a drag on the static view's seek bar into one seek. Touch start saves whether the player
 * was playing, pauses it and sets the seeking flag. Each user move previews the time on the
 * marker. Release seeks to the last position, restores the play state and clears the flag.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;

public final class StaticSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final StaticPlayerControlView view;
    /**
     * -1 means the drag had no user move, so release restores playback without seeking.
     */
    private int lastProgress = -1;
    private boolean wasPlaying;

    StaticSeekBarListener(StaticPlayerControlView controlView) {
        this.view = controlView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            lastProgress = i;
            StaticPlayerControlView.previewSeekTime(view, i);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Player player = view.getPlayer();
        wasPlaying = player != null ? player.getPlayWhenReady() : false;
        player = view.getPlayer();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        StaticPlayerControlView.setSeeking(view,true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {;
        // Reset after the seek, so a later tap with no movement does not repeat it.
        if (this.lastProgress >= 0L) {
            StaticPlayerControlView.seekToPosition(view, this.lastProgress);
            this.lastProgress = -1;
        }
        Player player = view.getPlayer();
        if (player != null) {
            player.setPlayWhenReady(this.wasPlaying);
        }
        // Cleared last, so the seek above updates the text but leaves the bar's progress where the
        // user released it.
        StaticPlayerControlView.setSeeking(view,false);
    }
}
