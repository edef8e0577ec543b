/*
 * Draws a horizontal bar filled from the left edge across a share of the view's width equal to
 * progress divided by max, in a single paint color. Each setter stores its value, recomputes the
 * cached rectangle and invalidates. onLayout also recomputes the rectangle, because the filled
 * width depends on the laid-out width, so onDraw only paints the cached rectangle.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public final class CarouselProgressView extends View {
    /**
     * Kept within 0..max at the moment it is set, because setProgress clamps it; setMax does not
     * re-clamp a stored value.
     */
    private int progress;
    private final Rect progressRect;
    private final Paint paint;
    private int max;

    public CarouselProgressView(Context context) {
        super(context);
        this.max = 100;
        this.paint = new Paint();
        this.progressRect = new Rect();
        // The fill color defaults to opaque white (-1 as an ARGB int) until setProgressColor
        // changes it.
        this.paint.setColor(-1);
    }

    public CarouselProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.max = 100;
        this.paint = new Paint();
        this.progressRect = new Rect();
        this.paint.setColor(-1);
    }

    public CarouselProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.max = 100;
        this.paint = new Paint();
        this.progressRect = new Rect();
        this.paint.setColor(-1);
    }

    private final void updateProgressRect() {
        int right;
        if (this.max > 0) {
            // The right edge is the width times the fraction, truncated: width 300, progress 25
            // and max 100 give 75. A max of 0 takes the other branch and yields an empty rectangle
            // instead of dividing by zero.
            right = (int)((float)this.getWidth() * ((float)this.progress / (float)this.max));
        } else {
            right = 0;
        }

        this.progressRect.set(0, 0, right, this.getHeight());
    }

    public final int getMax() {
        return this.max;
    }

    public final int getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            Paint localPaint = this.paint;
            canvas.drawRect(this.progressRect, localPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.updateProgressRect();
    }

    public final void setMax(int max) {
        if (max >= 0) {
            this.max = max;
            this.updateProgressRect();
            this.invalidate();
        } else {
            throw new IllegalArgumentException("Value must be greater or equal than 0");
        }
    }

    public final void setProgress(int value) {
        if (value < 0) {
            value = 0;
        } else if (value > this.max) {
            value = this.max;
        }

        this.progress = value;
        this.updateProgressRect();
        this.invalidate();
    }

    public final void setProgressColor(@ColorInt int color) {
        this.paint.setColor(color);
        this.invalidate();
    }
}
