/*
 * List row for a recording, built in code as a vertical stack of one-line title, date and
 * expiration texts. Each constructor runs applyDefaults before setupViews, because setupViews uses
 * the background resource applyDefaults resolves. The three setters only replace text; null clears
 * a line.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.R;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
public final class RecordingListItemView
  extends LinearLayout
{
  private int backgroundResId;
  private TextView mTitleTextView;
  private TextView mDateTextView;
  private TextView mExpirationTextView;
  
  public RecordingListItemView(Context context)
  {
    super(context);
    applyDefaults();
    setupViews();
  }
  
  public RecordingListItemView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyDefaults();
    setupViews();
  }
  
  public RecordingListItemView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    applyDefaults();
    setupViews();
  }
  
  /**
   * Resolves one theme attribute to its resource id, or 0 when the theme doesn't define it.
   */
  private final int resolveResourceId(int attr)
  {
    int[] attrs = {attr};
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
    int resourceId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    return resourceId;
  }
  
  private final void setupViews()
  {
    // RecyclerView layout params, full width and content height, for use as a RecyclerView row.
    setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    // 1 is VERTICAL and 16 is CENTER_VERTICAL.
    setOrientation(1);
    setGravity(16);
    setClickable(true);
    setFocusable(true);
    // The theme's selectable background gives the clickable row touch feedback.
    Sdk27PropertiesKt.setBackgroundResource(this, this.backgroundResId);
    TextView titleView = new TextView(getContext());
    titleView.setId(android.R.id.title);
    Sdk27PropertiesKt.setTextColor(titleView, ContextCompat.getColor(titleView.getContext(), R.color.accent));
    Sdk27PropertiesKt.setLines(titleView, 1);
    // 8388611 is Gravity.START; together with one line and end ellipsis, long titles are cut with
    // an ellipsis.
    titleView.setGravity(8388611);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    // Unit 0 is pixels, which matches getDimension's already-scaled value, so the size isn't
    // scaled twice.
    titleView.setTextSize(0, titleView.getResources().getDimension(R.dimen.text_size_16sp));
    addView(titleView);
    this.mTitleTextView = titleView;
    TextView dateView = new TextView(getContext());
    // App ids for the date and expiration lines, so they can be found by id.
    dateView.setId(R.id.item_date);
    Sdk27PropertiesKt.setLines(dateView, 1);
    dateView.setGravity(8388611);
    dateView.setEllipsize(TextUtils.TruncateAt.END);
    addView(dateView);
    this.mDateTextView = dateView;
    TextView expirationView = new TextView(getContext());
    expirationView.setId(R.id.item_expiration_date);
    Sdk27PropertiesKt.setLines(expirationView, 1);
    expirationView.setGravity(8388611);
    expirationView.setEllipsize(TextUtils.TruncateAt.END);
    addView(expirationView);
    this.mExpirationTextView = expirationView;
  }
  
  private final void applyDefaults()
  {
    // 8dp padding on all four sides, converted to whole pixels.
    int padding = getResources().getDimensionPixelSize(R.dimen.padding_8dp);
    setPadding(padding, padding, padding, padding);
    // Stored for setupViews, which runs after this.
    this.backgroundResId = resolveResourceId(R.attr.selectableItemBackground);
    resolveResourceId(R.attr.selectableItemBackgroundBorderless);
    DimensionsKt.dimen(getContext(), R.dimen.padding_32dp);
    DimensionsKt.dimen(getContext(), R.dimen.padding_4dp);
  }
  
  public final void setDate(@Nullable String date)
  {
    this.mDateTextView.setText(date);
  }
  
  public final void setExpiration(@Nullable String expiration)
  {
    this.mExpirationTextView.setText(expiration);
  }
  
  public final void setItemTitle(@Nullable String title)
  {
    this.mTitleTextView.setText(title);
  }
}
