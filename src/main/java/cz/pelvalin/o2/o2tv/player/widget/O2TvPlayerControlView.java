/*
 * Base control view holding two pieces of state for subclasses. One is whether seek controls
 * should show, set from the stream duration in setupByStream. The other is the screen orientation,
 * whose setter forwards to the onOrientationChanged hook.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;

import com.google.android.exoplayer2.ui.PlayerControlView;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for extensions to customise [PlayerControlView] behaviour
 */
public abstract class O2TvPlayerControlView extends PlayerControlView {

	private boolean shouldShowSeekControls = true;
	/**
	 * Starts as 1, which is Configuration.ORIENTATION_PORTRAIT.
	 */
	private int orientation = 1;

	protected final boolean getMShouldShowSeekControls() {
		return this.shouldShowSeekControls;
	}

	protected final void setMShouldShowSeekControls(boolean shouldShowSeekControls) {
		this.shouldShowSeekControls = shouldShowSeekControls;
	}

	public O2TvPlayerControlView(@NotNull Context context, @NotNull AttributeSet attrs) {
		super(context, attrs);
	}

	public O2TvPlayerControlView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	protected void onOrientationChanged(int newOrientation) {
	}

	@CallSuper
	public void setupByStream(@NotNull MediaStream stream) {
		// A zero or negative duration disables seek controls. Subclasses must call this first, as
		// DynamicPlayerControlView does before updateButtons reads the flag.
		this.shouldShowSeekControls = stream.getDuration() > 0L;
	}

	public final int getOrientation() {
		return this.orientation;
	}

	public final void setOrientation(int value) {
		// The value is stored before the hook runs, because the subclass hook reads
		// getOrientation().
		this.orientation = value;
		this.onOrientationChanged(value);
	}
}
