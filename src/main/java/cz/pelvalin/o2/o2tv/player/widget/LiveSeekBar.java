/*
 * Draws two marks under a PlayerSeekBar: a thin white line at the start-over limit and a text
 * marker at the live edge. Both positions are fractions of getMax(). The live edge comes from
 * secondary progress and the limit from setMaxProgressWithStartOver, so the owner must keep both
 * current before invalidating. The marker text comes from a styled attribute read at construction.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cz.pelvalin.o2.o2tv.player.StyleableIds;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class LiveSeekBar extends PlayerSeekBar {

	/**
	 * Marker drawn at the live edge, carrying the label read in readAttributes.
	 */
	private final PlayerSeekBar.ProgressMarker liveMarker;
	private final Paint markerPaint;
	/**
	 * The limit up to which start-over seeking is drawn. It is Integer.MAX_VALUE until set, which
	 * puts the line far to the right of the track.
	 */
	private int maxStartOverProgress;

	public LiveSeekBar(@NotNull Context context, @NotNull AttributeSet attrs) {
		super(context, attrs);

		markerPaint = new Paint();
		maxStartOverProgress = Integer.MAX_VALUE;

		// A colour int of -1 is opaque white; the stroke width is in pixels.
		markerPaint.setColor(-1);
		markerPaint.setStrokeWidth(4.0F);
		Resources resources = this.getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		liveMarker = new PlayerSeekBar.ProgressMarker(resources, -1, -16777216, "");

		this.readAttributes(attrs);
	}

	public LiveSeekBar(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		markerPaint = new Paint();
		maxStartOverProgress = Integer.MAX_VALUE;

		markerPaint.setColor(-1);
		markerPaint.setStrokeWidth(4.0F);
		Resources resources = this.getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		liveMarker = new PlayerSeekBar.ProgressMarker(resources, -1, -16777216, "");

		this.readAttributes(attrs);
	}

	/**
	 * Loads the live label from the styled attributes; an absent or 0 resource id gives an empty
	 * label. The TypedArray is recycled once read.
	 */
	private final void readAttributes(AttributeSet attrs) {
		Context context = this.getContext();
		Intrinsics.checkExpressionValueIsNotNull(context, "context");
		TypedArray playerAttrs = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.playerAttrs, 0, 0);
		Intrinsics.checkExpressionValueIsNotNull(playerAttrs, "context.theme.obtainStyl…leable.LiveSeekBar, 0, 0)");
		int liveTextResId = playerAttrs.getResourceId(StyleableIds.liveSeekBarLiveText, 0);
		PlayerSeekBar.ProgressMarker marker = this.liveMarker;
		String text;
		if (liveTextResId > 0) {
			text = this.getResources().getString(liveTextResId);
			Intrinsics.checkExpressionValueIsNotNull(text, "resources.getString(liveTextResId)");
		} else {
			text = "";
		}

		marker.setText(text);
		playerAttrs.recycle();
	}

	/**
	 * Maps both fractions onto the track width minus 2 px. The line runs from just above the
	 * marker padding down to the bottom edge. The marker dims to 0.8 alpha when the thumb is 2 or
	 * more units from the live edge, for example progress 998 against secondary 1000.
	 */
	private final void drawLiveMarker(Canvas canvas) {
		float alpha = 1.0F;
		float x = (float) (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) - 2.0F;
		float liveProgressScale = this.getLiveProgressScale();
		float startOverProgressScale = this.getMaxProgressWithStartOverScale();
		float liveMarkerX = x * liveProgressScale;
		startOverProgressScale *= x;
		canvas.drawLine(startOverProgressScale, (float) this.getHeight() - 2.0F * this.getMProgressMarkerPaddingBottom() - 4.0F, startOverProgressScale, (float) this.getHeight(), this.markerPaint);
		PlayerSeekBar.ProgressMarker marker = this.liveMarker;
		if (Math.abs(this.getProgress() - this.getSecondaryProgress()) >= 2) {
			alpha = 0.8F;
		}

		marker.setAlpha(alpha);
		this.liveMarker.draw(canvas, liveMarkerX, (float) this.getHeight() - this.getMProgressMarkerPaddingBottom());
	}

	/**
	 * Returns 0 when max is 0, so an empty bar never divides by zero.
	 */
	private final float getLiveProgressScale() {
		return this.getMax() > 0 ? (float) this.getSecondaryProgress() / (float) this.getMax() : 0.0F;
	}

	private final float getMaxProgressWithStartOverScale() {
		return this.getMax() > 0 ? (float) this.maxStartOverProgress / (float) this.getMax() : 0.0F;
	}

	public final int getMaxProgressWithStartOver() {
		return this.maxStartOverProgress;
	}

	/**
	 * Translating by the left padding lets drawLiveMarker measure from the start of the track.
	 * super draws afterwards, so the bar paints over the markers.
	 */
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			int save = canvas.save();
			canvas.translate((float) this.getPaddingLeft(), 0.0F);
			this.drawLiveMarker(canvas);
			canvas.restoreToCount(save);
		}

		super.onDraw(canvas);
	}

	public final void setMaxProgressWithStartOver(int maxProgress) {
		this.maxStartOverProgress = maxProgress;
	}
}
