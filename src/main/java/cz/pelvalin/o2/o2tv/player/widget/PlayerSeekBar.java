/*
 * Seek bar that paints its own track band beneath the standard bar and, while pressed, a rounded
 * time label with a line pointing down at the current position. The track's insets and colour come
 * from styled attributes read once in the constructor. Callers push the label text through
 * setCurrentPositionProgressText. onDraw then places the label by the fraction of progress over
 * max.
 */
package cz.pelvalin.o2.o2tv.player.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import cz.pelvalin.o2.o2tv.player.ColorIds;
import cz.pelvalin.o2.o2tv.player.DimenIds;
import cz.pelvalin.o2.o2tv.player.StyleableIds;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Player seek bar.
 */
public class PlayerSeekBar extends AppCompatSeekBar {

    /**
     * Rounded label with a vertical line beneath it, centred on a given x; text size, padding and
     * corner radius are in dp scaled by display density.
     */
    protected static final class ProgressMarker {

        private final RectF bounds = new RectF();
        private final float textSize;
        private final float padding;
        private final float cornerRadius;
        private String text;
        private final TextPaint textPaint;
        private final Paint backgroundPaint;
        private final Paint linePaint;
        private float alpha;

        public ProgressMarker(final Resources resources, final int backgroundColor, final int textColor, final String text) {
            this.text = text;

            float density = resources.getDisplayMetrics().density;

            // 14 dp text and 4 dp padding; at density 2 these are 28 px and 8 px.
            this.textSize = 14 * density;
            this.padding = 4 * density;

            this.textPaint = new TextPaint();
            this.textPaint.setColor(textColor);
            this.textPaint.setStyle(Paint.Style.FILL);
            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            this.textPaint.setTextSize(textSize);
            this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            this.cornerRadius = 3 * density;
            this.backgroundPaint = new Paint();
            this.backgroundPaint.setColor(backgroundColor);
            this.backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            this.linePaint = new Paint();
            this.linePaint.setColor(backgroundColor);
            // The line is 4 px wide, not scaled by density, and shares the background colour.
            this.linePaint.setStrokeWidth(4f);

            this.alpha = 1f;
        }

        /**
         * Sizes the box to the current text on every call, so a text change needs only a redraw.
         * progressCenter is the x of the line, and bottom is where the line ends.
         */
        public void draw(final Canvas canvas, final float progressCenter, final float bottom) {
            float width = textPaint.measureText(text);
            float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
            // The box is the text width plus one text size on each side, from y 0 to text height
            // plus twice the padding: with a 40 px text, a 28 px size and a centre at 100, it
            // spans 52 to 148.
            bounds.set(progressCenter - width / 2 - textSize, 0, progressCenter + width / 2 + textSize, height + padding * 2);

            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawLine(progressCenter, bounds.bottom, progressCenter, bottom, linePaint);
            // The baseline is placed at the text height plus half the padding, measured from the
            // top of the box.
            canvas.drawText(text, progressCenter - width / 2, height + padding / 2, textPaint);
        }

        public void setAlpha(final float alpha) {
            // Clamps to 0..1 before scaling to the paint's 0..255 range; 0.5 gives 127.
            this.alpha = RangesKt.coerceIn(alpha, 0f, 1f);

            // alpha applies to background & line
            backgroundPaint.setAlpha((int) (255 * this.alpha));
            linePaint.setAlpha((int) (255 * this.alpha));

        }

        public void setText(final String text) {
            this.text = text;
        }
    }

    private final Paint trackPaint = new Paint();
    /**
     * Index 0 is the top edge of the track band, and index 1 is subtracted from the view height
     * for its bottom edge.
     */
    private float[] trackInsets = new float[2];
    private final RectF trackRect = new RectF();

    /**
     * Read from a dimension resource when the object is built; it is the gap between the end of
     * the marker's line and the bottom of the view.
     */
    private final float markerPaddingBottom = getResources().getDimension(DimenIds.seek_marker_padding_bottom);
    private final ProgressMarker progressMarker;

    /**
     * Both constructors do the same setup: a marker in the controlsBackground colour with white
     * text and an empty label, then the track attributes from XML.
     */
    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        int markerColor = ContextCompat.getColor(getContext(), ColorIds.controlsBackground);
        progressMarker = new ProgressMarker(getResources(), markerColor, Color.WHITE, "");
        readAttributes(attrs);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        int markerColor = ContextCompat.getColor(getContext(), ColorIds.controlsBackground);
        progressMarker = new ProgressMarker(getResources(), markerColor, Color.WHITE, "");
        readAttributes(attrs);
    }

    /**
     * Fraction of the bar that is filled; it returns 0 when max is not positive, so there is never
     * a division by zero. Progress 30 of max 120 gives 0.25.
     */
    private final float getCurrentPositionProgressScale() {
        return getMax() > 0 ? (float) getProgress() / (float) getMax() : 0;
    }

    /**
     * Uses 0 insets and opaque white as the defaults when the attributes are absent from the XML.
     */
    private final void readAttributes(AttributeSet attrs) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.controllerAttrs, 0, 0);
        Intrinsics.checkExpressionValueIsNotNull(ta, "context.theme.obtainStyl…able.PlayerSeekBar, 0, 0)");

        trackInsets[0] = ta.getDimension(StyleableIds.resizeFixedHeight, 0f);
        trackInsets[1] = ta.getDimension(StyleableIds.resizeFixedWidth, 0f);

        trackPaint.setColor(ta.getColor(StyleableIds.resizeFill, 0xFFFFFFFF));

        // Returns the TypedArray for reuse, so it must not be read after this call.
        ta.recycle();
    }

    /**
     * Uses untranslated coordinates because it runs before onDraw's translate. With a height of 48
     * and insets of 20 and 20, the band covers y 20 to 28 between the paddings.
     */
    private final void drawTrack(Canvas canvas) {
        trackRect.set(getPaddingLeft(), trackInsets[0], getWidth() - getPaddingRight(), getHeight() - trackInsets[1]);
        canvas.drawRect(trackRect, trackPaint);
    }

    private final void drawProgressMarker(Canvas canvas) {
        // Usable width between the paddings, minus 2 px. onDraw has already shifted the canvas by
        // the left padding, so the offset is measured from that edge.
        float progressWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2f;
        // On API 19 only, the thumb width is added to the span and half of it is taken back from
        // the offset: with a width of 500, a thumb of 40 and scale 0.5, the offset goes 540 × 0.5
        // = 270, then 250.
        if (Build.VERSION.SDK_INT == 19) {
            // WORKAROUND
            Drawable thumb = getThumb();
            Intrinsics.checkExpressionValueIsNotNull(thumb, "thumb");
            progressWidth += thumb.getIntrinsicWidth();
        }
        float progressMarkerOffset = progressWidth * getCurrentPositionProgressScale();
        if (Build.VERSION.SDK_INT == 19) {
            // WORKAROUND
            Drawable thumb = getThumb();
            Intrinsics.checkExpressionValueIsNotNull(thumb, "thumb");
            progressMarkerOffset -= thumb.getIntrinsicWidth() / 2;
        }
        // The line runs from the label down to the view height minus markerPaddingBottom.
        progressMarker.draw(canvas, progressMarkerOffset, getHeight() - markerPaddingBottom);
    }

    protected final float getMProgressMarkerPaddingBottom() {
        return markerPaddingBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn before super.onDraw, so the standard bar and thumb paint over it.
        if (canvas != null) {
            drawTrack(canvas);
            if (isPressed()) {
                // save and restoreToCount undo the translate, so super.onDraw draws at normal
                // coordinates.
                final int save = canvas.save();
                canvas.translate(getPaddingLeft(), 0);
                drawProgressMarker(canvas);
                canvas.restoreToCount(save);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * invalidate makes the next draw show the new text, but the label appears only while the bar
     * is pressed.
     */
    public final void setCurrentPositionProgressText(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        progressMarker.setText(text);
        invalidate();
    }
}
