/*
 * Edit field that shows a fixed prefix in front of the typed text. The prefix is drawn on the
 * canvas and is not part of the editable content. The left padding is widened by the prefix width
 * so typed text starts after it. prefixWidth set to -1 means the prefix must be measured again:
 * setPrefix and setPrefixPadding reset it and invalidate, and the next onDraw measures.
 * getInputText returns the prefix joined with the typed text.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.collections.ArraysKt;

import org.jetbrains.anko.CustomViewPropertiesKt;
import cz.o2.o2tv.R;

public final class PrefixEditText
  extends TextInputEditText
{
  private String prefix;
  /**
   * The x position where the prefix is drawn, which is the left padding before any prefix was
   * added; -1 means not measured yet.
   */
  private float prefixWidth = -1.0F;
  /** Left padding added for the prefix by the last measure. */
  private int prefixAddedPadding = 0;
  /**
   * Text appended after the prefix and measured with it, so one space separates it from the typed
   * text by default.
   */
  private String prefixPadding = " ";
  
  public PrefixEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initAttributes(attrs);
  }
  
  public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }
  
  private final void initAttributes(AttributeSet attrs)
  {
    readPrefixAttributes(attrs);
  }
  
  // Remembers where the prefix starts and moves the text start behind the prefix.
  private final void measurePrefix()
  {
    String prefix = this.prefix;
    if ((prefix != null) && (this.prefixWidth == -1.0F))
    {
      // getTextWidths fills one width per character, so the array is sized to the prefix plus
      // padding.
      float[] widths = new float[(prefix + this.prefixPadding).length()];
      getPaint().getTextWidths(prefix + this.prefixPadding, widths);
      float textWidth = ArraysKt.sum(widths);
      // Subtracting the width added earlier recovers the base padding, so re-measuring doesn't
      // stack widths. Example: base 20 and a 30-wide prefix give prefixWidth 20, padding 50 and
      // added 30; after a new prefix, 50 minus 30 gives 20 again.
      this.prefixWidth = getTotalPaddingLeft() - this.prefixAddedPadding;
      CustomViewPropertiesKt.setLeftPadding(this, (int)(textWidth + this.prefixWidth));
      this.prefixAddedPadding = getTotalPaddingLeft() - (int) this.prefixWidth;
    }
  }
  
  private final void readPrefixAttributes(AttributeSet attrs)
  {
    if (attrs != null)
    {
      Context context = getContext();
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.dividerAttrs, 0, 0);
      String prefix = typedArray.getString(0);
      // A missing attribute keeps the current prefix, which is null during construction.
      setPrefix(prefix == null ? this.prefix : prefix);
      typedArray.recycle();
    }
  }
  
  public final Editable getInputText()
  {
    if (this.prefix == null)
    {
      Editable text = getText();
      if (text != null) {
        return text;
      }
      return new SpannableStringBuilder();
    }
    // The prefix is joined to a copy; the widget's own text never contains it.
    return new SpannableStringBuilder(this.prefix + getText());
  }
  
  public final String getPrefix()
  {
    return this.prefix;
  }
  
  public final String getPrefixPadding()
  {
    return this.prefixPadding;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    measurePrefix();
    String prefix = this.prefix;
    if (prefix != null)
    {
      // Drawn at the base padding, on the first line's baseline, with the field's own paint, so it
      // matches the typed text.
      canvas.drawText(prefix + this.prefixPadding, this.prefixWidth, getLineBounds(0, null), getPaint());
    }
  }
  
  public final void setPrefix(String prefix)
  {
    this.prefix = prefix;
    this.prefixWidth = -1.0F;
    invalidate();
  }
  
  public final void setPrefixPadding(String prefixPadding)
  {
    this.prefixPadding = prefixPadding;
    this.prefixWidth = -1.0F;
    invalidate();
  }
}
