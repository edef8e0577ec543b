/*
 * Draws a rounded cover image and, when enabled, a red circular badge with white text in its top
 * end corner. Every layout recomputes the badge radius and centre from the view width and a fixed
 * sample text, then derives the text origin from that centre. setBadgeText recomputes only the
 * text origin, so a text set before the first layout is placed again when onLayout runs. onDraw
 * paints the badge over the image.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import cz.o2.o2tv.R;

import kotlin.jvm.internal.Intrinsics;

public final class CarouselCoverView extends RoundedImageView {
	private boolean badgeEnabled;
	private float badgeRadius;
	private String badgeText = "";
	private final Paint badgePaint = new Paint();
	/**
	 * Badge centre as x and y in view pixels.
	 */
	private final float[] badgeCenter = new float[2];
	private final TextPaint textPaint = new TextPaint();
	/**
	 * Measured width and height of the current badge text.
	 */
	private final float[] textBounds = new float[2];
	private final float[] textPosition = new float[2];
	/**
	 * 2dp in pixels, kept clear around the circle so its shadow fits inside the view.
	 */
	private float shadowRadius;

	public CarouselCoverView(Context context) {
		super(context);
		Intrinsics.checkParameterIsNotNull(context, "context");
		float factor = 2;
		Resources resources = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		this.shadowRadius = resources.getDisplayMetrics().density * factor;
		badgePaint.setColor(ContextCompat.getColor(getContext(), R.color.red100));
		badgePaint.setAntiAlias(true);
		float shadow = this.shadowRadius;
		// The shadow blurs by shadowRadius, is offset down by half of it, and is opaque black.
		badgePaint.setShadowLayer(shadow, 0.0F, shadow / factor, -16777216);
		// Software layer so the shadow layer is drawn
		setLayerType(1, badgePaint);
		textPaint.setAntiAlias(true);
		Resources resources1 = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources1, "resources");
		// Text size is 10dp in pixels, for example 30 px at density 3.0.
		textPaint.setTextSize(10 * resources1.getDisplayMetrics().density);
		textPaint.setColor(-1);
		initStyle();
	}

	public CarouselCoverView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		Intrinsics.checkParameterIsNotNull(context, "context");
		// Same setup as the context-only constructor; a null attrs fails this parameter check.
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
		float factor = 2;
		Resources resources = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		this.shadowRadius = resources.getDisplayMetrics().density * factor;
		badgePaint.setColor(ContextCompat.getColor(getContext(), R.color.red100));
		badgePaint.setAntiAlias(true);
		float shadow = this.shadowRadius;
		badgePaint.setShadowLayer(shadow, 0.0F, shadow / factor, -16777216);
		setLayerType(1, badgePaint);
		textPaint.setAntiAlias(true);
		Resources resources1 = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources1, "resources");
		textPaint.setTextSize(10 * resources1.getDisplayMetrics().density);
		textPaint.setColor(-1);
		initStyle();
	}

	public CarouselCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(attrs, "attrs");
		float factor = 2;
		Resources resources = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
		this.shadowRadius = resources.getDisplayMetrics().density * factor;
		badgePaint.setColor(ContextCompat.getColor(getContext(), R.color.red100));
		badgePaint.setAntiAlias(true);
		float shadow = this.shadowRadius;
		badgePaint.setShadowLayer(shadow, 0.0F, shadow / factor, -16777216);
		setLayerType(1, badgePaint);
		textPaint.setAntiAlias(true);
		Resources resources1 = getResources();
		Intrinsics.checkExpressionValueIsNotNull(resources1, "resources");
		textPaint.setTextSize(10 * resources1.getDisplayMetrics().density);
		textPaint.setColor(-1);
		initStyle();
	}

	public final String getBadgeText() {
		return this.badgeText;
	}

	public final void setBadgeEnabled(boolean badgeEnabled) {
		this.badgeEnabled = badgeEnabled;
		this.invalidate();
	}

	public final void setBadgeText(String value) {
		Intrinsics.checkParameterIsNotNull(value, "value");
		this.badgeText = value;
		this.calculateTextPosition();
		this.invalidate();
	}

	// The badge is sized to fit a sample price text and placed in the top end corner
	private final void calculateBadgeCenter() {
		// The radius fits the sample text rather than the real badge text. Example: sample width
		// 40 px and shadowRadius 6 give radius 20 + 6 = 26, centre x = width − 26 − 6, centre y =
		// 6 + 26 = 32. The circle plus its shadow margin therefore touches the top and end edges.
		this.badgeRadius = (this.textPaint.measureText("999,-") * 0.5F + this.shadowRadius);
		this.badgeCenter[0] = ((float)this.getWidth() - this.badgeRadius - this.shadowRadius);
		float radius = this.badgeRadius;
		this.badgeCenter[1] = this.shadowRadius + radius;
	}

	private final void calculateTextPosition() {
		// The text is centred horizontally on the badge. Its baseline sits a quarter of the text
		// height below the centre: centre y 32 and height 16 give baseline 36.
		this.textBounds[0] = this.textPaint.measureText(this.badgeText);
		this.textBounds[1] = this.textPaint.descent() - this.textPaint.ascent();
		this.textPosition[0] = this.badgeCenter[0] - (float)0.5F * this.textBounds[0];
		this.textPosition[1] = this.badgeCenter[1] + (float)0.25F * this.textBounds[1];
	}

	private final void initStyle() {
		int padding = this.getResources().getDimensionPixelSize(R.dimen.padding_4dp);
		this.setPadding(padding, padding, padding, padding);
		this.setCornerRadius(this.getResources().getDimension(R.dimen.carousel_cover_view_radius));
		// Makes the rounded corners apply to the view's background as well as the image.
		this.mutateBackground(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(canvas != null && this.badgeEnabled) {
			float[] center = this.badgeCenter;
			canvas.drawCircle(center[0], center[1], this.badgeRadius, this.badgePaint);
			canvas.drawText(this.badgeText, this.textPosition[0], this.textPosition[1], this.textPaint);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super so getWidth has the new bounds, and the centre comes first because the
		// text position reads it.
		this.calculateBadgeCenter();
		this.calculateTextPosition();
	}
}
