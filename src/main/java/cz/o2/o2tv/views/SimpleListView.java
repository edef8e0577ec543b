/*
 * Clickable list row built in code: a square icon followed by a one-line title, laid out side by
 * side. Each constructor runs readDefaults before setupViews, because setupViews applies the
 * background resource that readDefaults reads from the theme. setItemIcon either loads an image
 * from a URL with a placeholder or shows the local movie drawable. The remaining setters change
 * title text and icon visibility.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions2.ImageLoaders;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk27PropertiesKt;
public final class SimpleListView
  extends LinearLayout
{
  private int backgroundResId;
  private ImageView iconImageView;
  private TextView titleTextView;
  
  public SimpleListView(Context context)
  {
    super(context);
    readDefaults();
    setupViews();
  }
  
  public SimpleListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    readDefaults();
    setupViews();
  }
  
  public SimpleListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    readDefaults();
    setupViews();
  }
  
  private final void setupViews()
  {
    // Full width and content height, as a RecyclerView row.
    setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    // 16 is CENTER_VERTICAL; the orientation stays the LinearLayout default, horizontal, so icon
    // and title share one row.
    setGravity(16);
    setClickable(true);
    setFocusable(true);
    Sdk27PropertiesKt.setBackgroundResource(this, this.backgroundResId);
    ImageView imageView = new ImageView(getContext());
    this.iconImageView = imageView;
    imageView.setId(android.R.id.icon);
    int iconWidth = DimensionsKt.dimen(getContext(), R.dimen.default_icon_size);
    int iconHeight = DimensionsKt.dimen(getContext(), R.dimen.default_icon_size);
    // The same dimension for width and height makes the icon square.
    imageView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
    addView(this.iconImageView);
    TextView textView = new TextView(getContext());
    this.titleTextView = textView;
    // MATCH_PARENT width lets the title take the space left after the icon.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    int startMargin = DimensionsKt.dimen(getContext(), R.dimen.search_category_title_start_margin);
    int topMargin = DimensionsKt.dimen(getContext(), R.dimen.search_category_title_vertical_margin);
    // Left margin separates title from icon; top and bottom use the same vertical margin, and the
    // right margin is 0.
    layoutParams.setMargins(startMargin, topMargin, 0, DimensionsKt.dimen(getContext(), R.dimen.search_category_title_vertical_margin));
    textView.setId(android.R.id.title);
    textView.setLayoutParams(layoutParams);
    Sdk27PropertiesKt.setTextColor(textView, ContextCompat.getColor(getContext(), R.color.brightSkyBlue));
    textView.setMaxLines(1);
    Sdk27PropertiesKt.setLines(textView, 1);
    // 8388611 is Gravity.START; one line with end ellipsis cuts long titles.
    textView.setGravity(8388611);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    // Unit 0 is pixels, matching getDimension's already-scaled value.
    textView.setTextSize(0, getResources().getDimension(R.dimen.text_size_16sp));
    textView.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.padding_16dp));
    addView(this.titleTextView);
  }
  
  private final void readDefaults()
  {
    int padding = getResources().getDimensionPixelSize(R.dimen.padding_8dp);
    setPadding(padding, padding, padding, padding);
    int[] attrs = {R.attr.selectableItemBackground};
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
    // 0 when the theme lacks the attribute.
    this.backgroundResId = typedArray.getResourceId(0, 0);
    typedArray.recycle();
  }
  
  public final void setItemIcon(@Nullable String iconUrl)
  {
    // A URL is passed to the loader with the movie drawable as placeholder; null shows that
    // drawable at once without any load.
    if (iconUrl != null)
    {
      RequestOptions options = new RequestOptions();
      options.placeholder(R.drawable.ic_movie_white_24dp);
      ImageLoaders.loadImage(this.iconImageView, iconUrl, options);
    }
    else
    {
      this.iconImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_movie_white_24dp));
    }
  }
  
  /**
   * Takes a View visibility constant such as VISIBLE or GONE.
   */
  public final void setItemIconVisibility(int visibility)
  {
    this.iconImageView.setVisibility(visibility);
  }
  
  public final void setItemTitle(@Nullable String title)
  {
    this.titleTextView.setText(title);
  }
}
