/*
 * Draws an image span from a mutated copy of its drawable with a multiply color filter, so the
 * shared resource keeps its colors. getTintedDrawable builds and caches that copy, and both draw
 * and getSize read it, so the width reserved for the span and the painted image use the same
 * bounds.
 */
package cz.o2.o2tv.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.ColorInt;

import java.lang.ref.WeakReference;

/**
 * ImageSpan with custom tint color
 */
public final class TintedImageSpan extends ImageSpan {
    /**
     * Weak reference, so the tinted copy can be collected; it is rebuilt from the source drawable
     * the next time it is needed.
     */
    private WeakReference<Drawable> cachedDrawable;
    private final int tintColor;
    
    public TintedImageSpan(Context context, @ColorInt int tintColor, int resourceId) {
        super(context, resourceId);
        this.tintColor = tintColor;
    }
    
    @SuppressWarnings("ConstantConditions")
    private Drawable getTintedDrawable() {
        Drawable drawable = cachedDrawable != null ? cachedDrawable.get() : null;
        if (drawable == null) {
            Drawable sourceDrawable = getDrawable();
            Drawable.ConstantState state = sourceDrawable.getConstantState();
            Drawable newDrawable;
            // Calling mutate() gives the copy its own state, so the color filter doesn't reach
            // other users of the same resource.
            if (state != null && (newDrawable = state.newDrawable()) != null) {
                drawable = newDrawable.mutate();
            }
            if (drawable != null) {
                drawable.setBounds(sourceDrawable.getBounds());
                drawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                cachedDrawable = new WeakReference<>(drawable);
            }
        }
        if (drawable == null) {
            throw new NullPointerException();
        }
        return drawable;
    }
    
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getTintedDrawable();
        int selectedTimeI = drawable.getIntrinsicHeight();
        float bottomDiff = paint.getFontMetrics().top - paint.getFontMetrics().bottom;
        
        canvas.save();
        // The image bottom is aligned with the line bottom, then shifted by half the image height
        // plus bottomDiff, which is negative. Example: bottom 50, bounds bottom 40, height 40,
        // font top −30 and bottom 8 give 10 + (40 − 38) / 2 = 11.
        float transY = bottom - drawable.getBounds().bottom;
        transY += (selectedTimeI + bottomDiff) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
    
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's own metrics keeps the line height set by the text, so a tall image
        // does not make the line taller.
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            fm.ascent = fontMetricsInt.ascent;
            fm.descent = fontMetricsInt.descent;
            fm.top = fontMetricsInt.top;
            fm.bottom = fontMetricsInt.bottom;
        }
        
        return getTintedDrawable().getBounds().right;
    }
}
