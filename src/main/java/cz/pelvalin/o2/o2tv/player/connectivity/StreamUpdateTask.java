/*
 * Reports one stream to its manager's onWatchTick, reading the elapsed seconds when it runs, not
 * when it was posted.
 */
package cz.pelvalin.o2.o2tv.player.connectivity;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;

final class StreamUpdateTask implements Runnable {
	final MediaStream stream;
	final CrossWatchManager2 manager;

	StreamUpdateTask(MediaStream stream, CrossWatchManager2 manager) {
		this.stream = stream;
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.onWatchTick(stream, manager.getElapsedSeconds());
	}
}
