/*
 * Counts playback seconds on a background HandlerThread and, when playback is paused after enough
 * counted seconds, passes the current stream and position to a subclass. onPlayerStateChanged
 * starts or stops a once-per-second tick task. setCurrentStream and seekTo reset the position and
 * tick counter under the object lock, which the tick also takes. The pause path posts a
 * StreamUpdateTask to the same handler, so onWatchTick runs on that worker thread.
 */
package cz.pelvalin.o2.o2tv.player.connectivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.google.android.exoplayer2.Player;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CrossWatchManager2 implements Player.EventListener {
	private final Handler handler;
	private final long reloadThreshold;
	private volatile boolean playing;
	/**
	 * Ticks since the last reset. It is compared with reloadThreshold on pause and cleared by
	 * seekTo, setCurrentStream and each report.
	 */
	private AtomicInteger tickCount;
	private long elapsedSeconds;
	private volatile MediaStream currentStream;

	public CrossWatchManager2(long reloadThreshold) {
		this.reloadThreshold = reloadThreshold;

		HandlerThread thread = new HandlerThread("CrossWatchManagerProcess", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());

		tickCount = new AtomicInteger();
	}

	@WorkerThread
	protected abstract void onWatchTick(MediaStream stream, long elapsedSeconds);

	final synchronized long getElapsedSeconds() {
		return elapsedSeconds;
	}

	public final synchronized void seekTo(long positionSeconds) {
		elapsedSeconds = positionSeconds;
		tickCount.set(0);
	}

	public final synchronized void setCurrentStream(MediaStream currentStream) {
		this.currentStream = currentStream;
		elapsedSeconds = currentStream != null ? currentStream.getOffsetMs() : 0;
		tickCount.set(0);
	}

	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			// A tick that fires after playing turned false does nothing and is not reposted, which
			// ends the chain.
			if (playing) {
				synchronized (CrossWatchManager2.this) {
					elapsedSeconds++;
				}
				tickCount.incrementAndGet();

				MediaStream currentStream = CrossWatchManager2.this.currentStream;
				if (currentStream == null) {
					Log.e("CrossWatchManager", "No Stream was defined");
					return;
				}

				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if (playWhenReady && playbackState == Player.STATE_READY) {
			playing = true;
			handler.postDelayed(tickTask, 1000);
		} else {
			playing = false;

			if (playWhenReady) {
				handler.removeCallbacks(tickTask);
			} else {
				handler.removeCallbacks(tickTask);
				MediaStream stream = CrossWatchManager2.this.currentStream;

				// Only a full pause (playWhenReady false) reports, and only after more than
				// reloadThreshold ticks; for example, a threshold of 30 needs 31 counted seconds.
				if (stream != null && tickCount.get() > reloadThreshold) {
					tickCount.set(0);
					handler.post(new StreamUpdateTask(stream, this));
				}
			}
		}

	}
}
