/*
 * Runnable that, on each run, passes the held control view to
 * DynamicPlayerControlView.startProgressUpdates; it keeps no state besides that view.
 */
package cz.pelvalin.o2.o2tv.player.widget;

final class DynamicProgressRunnable implements Runnable {

    final DynamicPlayerControlView view;

    DynamicProgressRunnable(DynamicPlayerControlView controlView) {
        this.view = controlView;
    }

    @Override
    public final void run() {
        DynamicPlayerControlView.startProgressUpdates(view);
    }
}
