/*
 * Posted runnable that calls updateProgress on the held view each time it runs; that call may
 * repost it.
 */
package cz.pelvalin.o2.o2tv.player.widget;

final class StaticProgressRunnable implements Runnable {

    final StaticPlayerControlView view;

    StaticProgressRunnable(StaticPlayerControlView controlView) {
        this.view = controlView;
    }

    @Override
    public final void run() {
        StaticPlayerControlView.refreshProgress(view);
    }
}
