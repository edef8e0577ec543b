/*
 * Builds, in code, a vertical list item with a single-line title above a content text; both are
 * set later through setItemTitle and setItemContent. Each constructor calls readAttributes first,
 * because initViews uses the padding, title margin and background resource it reads. The title is
 * cut to one line with an ellipsis, while the content text has no line limit.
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

import org.jetbrains.anko.Sdk27PropertiesKt;
public final class MessageView extends LinearLayout {
    private int titleMargin;
    private int padding;
    private TextView titleTextView;
    private TextView contentTextView;
    private int itemBackgroundRes;

    public final void setItemContent(@Nullable String content) {
        // Accepts null, which TextView shows as empty text.
        this.contentTextView.setText(content);
    }

    public final void setItemTitle(@Nullable String title) {
        this.titleTextView.setText(title);
    }

    private final void initViews() {
        // Later in this method, LinearLayout params with vertical margins replace these; the last
        // setLayoutParams call is the one kept.
        this.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.setGravity(16);
        this.setClickable(true);
        this.setFocusable(true);
        Sdk27PropertiesKt.setBackgroundResource(this, this.itemBackgroundRes);
        TextView titleView = new TextView(this.getContext());
        // Framework ids let callers find the children with findViewById using android.R.id.title
        // and android.R.id.content.
        titleView.setId(android.R.id.title);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        Sdk27PropertiesKt.setTextColor(titleView, ContextCompat.getColor(titleView.getContext(), R.color.brightSkyBlue));
        titleView.setMaxLines(1);
        Sdk27PropertiesKt.setLines(titleView, 1);
        titleView.setGravity(8388611);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 0 means pixels, so the value from getDimension is used unscaled.
        titleView.setTextSize(0, titleView.getResources().getDimension(R.dimen.text_size_16sp));
        this.titleTextView = titleView;
        TextView contentView = new TextView(this.getContext());
        contentView.setId(android.R.id.content);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
        // A top margin of titleMargin, read from the 4dp dimension, separates the content from the
        // title.
        contentParams.setMargins(0, this.titleMargin, 0, 0);
        contentView.setLayoutParams(contentParams);
        this.contentTextView = contentView;
        // Orientation 1 stacks the title and content vertically.
        this.setOrientation(1);
        this.setPadding(this.padding, this.padding, this.padding, this.padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Top and bottom margins of padding sit outside the view, in addition to the inner padding
        // set above.
        params.setMargins(0, this.padding, 0, this.padding);
        this.setLayoutParams(params);
        this.addView(this.titleTextView);
        this.addView(this.contentTextView);
    }

    private final void readAttributes() {
        this.padding = this.getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        this.titleMargin = this.getResources().getDimensionPixelSize(R.dimen.padding_4dp);
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs);
        // Falls back to 0 when the theme lacks the attribute.
        this.itemBackgroundRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    public MessageView(Context context) {
        super(context);
        this.readAttributes();
        this.initViews();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes();
        this.initViews();
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes();
        this.initViews();
    }
}
