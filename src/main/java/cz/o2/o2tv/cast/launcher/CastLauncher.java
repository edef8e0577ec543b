/*
 * Base for starting cast playback: holds a Context for subclasses and declares main-thread entry
 * points that load media from the start or at a millisecond position, reporting back through
 * single-method callback interfaces.
 */
package cz.o2.o2tv.cast.launcher;

import android.content.Context;

import androidx.annotation.MainThread;

import cz.o2.o2tv.cast.model.MediaData;

public class CastLauncher {
	private final Context context;

	public CastLauncher(Context context) {
		this.context = context;
	}

	protected final Context getContext() {
		return context;
	}

	@MainThread
	public void loadMedia(MediaData mediaData, MediaListener callback) {
		throw null;
	}

	@MainThread
	public void loadMediaAt(MediaData mediaData, long positionMs, Callback callback) {
		throw null;
	}

	public interface Callback {
		void onComplete(MediaData mediaData);
	}

	public interface MediaListener {
		void onSelected(MediaData mediaData);
	}

}
