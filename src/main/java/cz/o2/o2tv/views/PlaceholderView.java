/*
 * Builds a full-size placeholder in code: a centred message, an icon above it and an optional
 * action button below it. setupViews runs from the constructor and reads three styled attributes:
 * button visibility, icon drawable and icon visibility. It then adds the three children. The
 * public setters afterwards change only the message, button text, button click listener and button
 * visibility.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions2.ViewExtensions;

import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
public final class PlaceholderView
  extends RelativeLayout
{
  private TextView contentTextView;
  private ImageView iconImageView;
  private Button actionButton;
  /**
   * Kept because setupViews, run from the constructor, reads the styled attributes from it;
   * getAttrs also returns it.
   */
  private final AttributeSet attrs;
  
  /**
   * Delegates with defStyleAttr 0, so no default style attribute is applied.
   */
  public PlaceholderView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.attrs = attrs;
    setupViews();
  }
  
  private final void setIcon(@DrawableRes int iconRes)
  {
    this.iconImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconRes));
  }
  
  private final void setIconVisibility(boolean visible)
  {
    ViewExtensions.makeVisible(this.iconImageView, visible);
  }
  
  private final void setupViews()
  {
    // Obtained before the children are built and recycled in the finally block once indices 0 to 2
    // have been read.
    TypedArray typedArray = getContext().obtainStyledAttributes(this.attrs, R.styleable.chipAttrs, 0, 0);
    // -1 is MATCH_PARENT, so the placeholder fills its parent both ways.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
    // 17 is Gravity.CENTER.
    setGravity(17);
    setLayoutParams(layoutParams);
    CustomViewPropertiesKt.setBackgroundColorResource(this, R.color.epgBackground);
    TextView textView = new TextView(getContext());
    // The well-known content id lets the icon and button rules anchor to the message view.
    textView.setId(android.R.id.content);
    textView.setGravity(17);
    RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    // 13 is CENTER_IN_PARENT, so the message sits in the middle of the placeholder.
    textLayoutParams.addRule(13);
    textView.setLayoutParams(textLayoutParams);
    // -1 as a colour int is opaque white.
    Sdk27PropertiesKt.setTextColor(textView, -1);
    // A fixed five-line height keeps the message box the same size for any text, so the icon and
    // button above and below it don't move.
    Sdk27PropertiesKt.setLines(textView, 5);
    Context textContext = textView.getContext();
    int textPadding = DimensionsKt.dimen(textContext, R.dimen.padding_16dp);
    textView.setPadding(textPadding, textPadding, textPadding, textPadding);
    this.contentTextView = textView;
    ImageView imageView = new ImageView(getContext());
    imageView.setId(android.R.id.icon);
    imageView.setImageResource(R.drawable.ic_error_outline);
    int iconWidth = DimensionsKt.dimen(imageView.getContext(), R.dimen.error_placeholder_icon_size);
    int iconHeight = DimensionsKt.dimen(imageView.getContext(), R.dimen.error_placeholder_icon_size);
    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
    Context iconContext = imageView.getContext();
    iconLayoutParams.bottomMargin = DimensionsKt.dimen(iconContext, R.dimen.padding_16dp);
    // 2 is ABOVE the message view and 14 is CENTER_HORIZONTAL; the bottom margin leaves a gap
    // between icon and text.
    iconLayoutParams.addRule(2, android.R.id.content);
    iconLayoutParams.addRule(14);
    imageView.setLayoutParams(iconLayoutParams);
    this.iconImageView = imageView;
    Button button = new Button(getContext());
    button.setId(android.R.id.button1);
    Sdk27PropertiesKt.setTextColor(button, -1);
    Context buttonContext = button.getContext();
    int buttonPadding = DimensionsKt.dimen(buttonContext, R.dimen.padding_16dp);
    button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
    RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    buttonLayoutParams.topMargin = DimensionsKt.dimen(button.getContext(), R.dimen.padding_16dp);
    // 3 is BELOW the message view, with a top margin as the gap.
    buttonLayoutParams.addRule(3, android.R.id.content);
    buttonLayoutParams.addRule(14);
    button.setLayoutParams(buttonLayoutParams);
    // Tints the button background with the primary colour instead of replacing it.
    ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(ContextCompat.getColor(button.getContext(), R.color.primary)));
    // The button stays hidden unless the attribute or setActionButtonVisibility shows it.
    button.setVisibility(View.GONE);
    this.actionButton = button;
    try
    {
      // Attribute index 0 defaults to false, so the button is shown only when the layout asks for
      // it.
      setActionButtonVisibility(typedArray.getBoolean(0, false));
      // A drawable at index 1 replaces the default error icon; without one the default stays.
      Drawable drawable = typedArray.getDrawable(1);
      if (drawable != null) {
        this.iconImageView.setImageDrawable(drawable);
      }
      // Index 2 defaults to true, so the icon is visible unless turned off.
      setIconVisibility(typedArray.getBoolean(2, true));
    }
    finally
    {
      typedArray.recycle();
    }
    // The children are added only after all attributes are applied; the RelativeLayout rules refer
    // to ids, so the add order doesn't affect placement.
    addView(this.contentTextView);
    addView(this.iconImageView);
    addView(this.actionButton);
  }
  
  public final AttributeSet getAttrs()
  {
    return this.attrs;
  }
  
  public final void setActionButtonOnClickListener(View.OnClickListener listener)
  {
    this.actionButton.setOnClickListener(listener);
  }
  
  public final String getActionButtonText()
  {
    return this.actionButton.getText().toString();
  }
  
  public final String getMessage()
  {
    return this.contentTextView.getText().toString();
  }
  
  public final void setActionButtonText(String text)
  {
    this.actionButton.setText(text);
  }
  
  public final void setActionButtonVisibility(boolean visible)
  {
    ViewExtensions.makeVisible(this.actionButton, visible);
  }
  
  public final void setMessage(String message)
  {
    this.contentTextView.setText(message);
  }
}
