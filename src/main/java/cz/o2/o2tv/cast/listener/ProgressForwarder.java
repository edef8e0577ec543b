/*
 * Forwards each Cast progress update, position then duration in milliseconds, to a Kotlin
 * two-argument function, boxing both longs; whatever the function returns is discarded.
 */
package cz.o2.o2tv.cast.listener;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kotlin.jvm.functions.Function2;

final class ProgressForwarder implements RemoteMediaClient.ProgressListener {
	private final Function2<Long, Long, ?> callback;

	ProgressForwarder(Function2<Long, Long, ?> callback) {
		this.callback = callback;
	}

	@Override
	public final void onProgressUpdated(long progressMs, long durationMs) {
		callback.invoke(progressMs, durationMs);
	}
}
