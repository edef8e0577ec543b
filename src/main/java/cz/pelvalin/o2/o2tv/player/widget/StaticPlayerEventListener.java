/*
 * Starts the once-a-second ticks when the player will play and is ready, first removing any
 * pending tick so that repeated callbacks leave only one queued. Other states post nothing, and
 * updateProgress stops the chain by itself.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import com.google.android.exoplayer2.Player;

public final class StaticPlayerEventListener implements Player.EventListener {

    final StaticPlayerControlView view;

    StaticPlayerEventListener(StaticPlayerControlView controlView) {
        this.view = controlView;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady && playbackState == Player.STATE_READY) {
            view.removeCallbacks(StaticPlayerControlView.getProgressUpdater(view));
            view.postDelayed(StaticPlayerControlView.getProgressUpdater(view), 1000L);
        }
    }
}
