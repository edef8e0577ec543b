/*
 * Horizontal progress bar drawn as two round-capped lines: a translucent full-length track and a
 * white line whose length is progress divided by max. onLayout sets the stroke width to half the
 * view height and rebuilds both paints. setProgress clamps to the max current at that call.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.o2.o2tv.R;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
public final class RecordingsProgressView
  extends View
{
  private int progress;
  private int max = 100;
  /**
   * Stays 0 until the first layout, so the paints built by the field initialisers below draw with
   * no stroke width until then.
   */
  private float strokeWidth = 0.0F;
  private Paint progressPaint = createPaint(-1);
  /**
   * The translucent colour draws the track behind the progress line.
   */
  private Paint backgroundPaint = createPaint(ContextCompat.getColor(getContext(), R.color.white25));
  
  public RecordingsProgressView(Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public RecordingsProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  private final Paint createPaint(@ColorInt int color)
  {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setColor(color);
    paint.setStrokeWidth(this.strokeWidth);
    return paint;
  }
  
  public final int getMax()
  {
    return this.max;
  }
  
  public final int getProgress()
  {
    return this.progress;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    float width = getWidth();
    float stroke = this.strokeWidth;
    // Example: width 200 and height 10 give stroke 5; progress 50 of 100 gives (200 minus 10)
    // times 50 over 100, which is 95, so the line runs from x 5 to x 100.
    float progressLength = (width - 2 * stroke) * this.progress / this.max;
    if (canvas != null)
    {
      float lineWidth = getWidth();
      float lineStroke = this.strokeWidth;
      // Inset by the stroke at each end so the round caps, which reach half a stroke past the
      // endpoints, stay inside the view; y equals half the height, which centres the line.
      canvas.drawLine(stroke, stroke, lineWidth - lineStroke, lineStroke, this.backgroundPaint);
    }
    if (canvas != null)
    {
      float lineStroke = this.strokeWidth;
      canvas.drawLine(lineStroke, lineStroke, lineStroke + progressLength, lineStroke, this.progressPaint);
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Half the height, so the stroke fills the view's height.
    this.strokeWidth = (getHeight() / 2.0F);
    // Paint stroke width is set only in createPaint, so both paints are rebuilt with their old
    // colours to pick up the new width.
    this.progressPaint = createPaint(this.progressPaint.getColor());
    this.backgroundPaint = createPaint(this.backgroundPaint.getColor());
  }
  
  public final void setMax(int max)
  {
    // Negative values throw; zero is accepted.
    if (max < 0) {
      throw new IllegalArgumentException("Value must be greater or equal than 0");
    }
    this.max = max;
    invalidate();
  }
  
  public final void setProgress(int progress)
  {
    // Clamped to 0 through the current max, e.g. 150 with max 100 stores 100; a later setMax
    // doesn't re-clamp it.
    this.progress = RangesKt.coerceIn(progress, new IntRange(0, this.max));
    invalidate();
  }
}
