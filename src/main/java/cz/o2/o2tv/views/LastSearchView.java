/*
 * Builds, in code, a single-row clickable list item that shows one title with a history icon
 * before it, sized for a RecyclerView. Each constructor runs readAttributes before initViews,
 * because initViews needs the padding and the theme's selectable-item background resolved there.
 * setItemTitle then only changes the text of the child built in initViews.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.R;

import org.jetbrains.anko.Sdk27PropertiesKt;
public final class LastSearchView extends LinearLayout {
    private int itemBackgroundRes;
    private TextView titleTextView;

    public final void setItemTitle(String title) {
        this.titleTextView.setText(title);
    }

    private final void initViews() {
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; gravity 16 centers the child
        // vertically.
        this.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.setGravity(16);
        this.setClickable(true);
        this.setFocusable(true);
        // Uses the value read by readAttributes, so swapping the constructor calls would apply
        // background 0.
        Sdk27PropertiesKt.setBackgroundResource(this, this.itemBackgroundRes);
        TextView view = new TextView(this.getContext());
        this.titleTextView = view;
        view.setId(android.R.id.title);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        Sdk27PropertiesKt.setTextColor(view, ContextCompat.getColor(this.getContext(), R.color.brightSkyBlue));
        view.setMaxLines(1);
        Sdk27PropertiesKt.setLines(view, 1);
        // 8388611 is Gravity.START; with one line and end ellipsizing, long titles are cut with an
        // ellipsis.
        view.setGravity(8388611);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 0 is pixels, which matches getDimension, since it already returns pixels.
        view.setTextSize(0, this.getResources().getDimension(R.dimen.text_size_20sp));
        view.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_history),
                null, null, null);
        view.setCompoundDrawablePadding((int)this.getResources().getDimension(R.dimen.padding_16dp));
        this.addView(this.titleTextView);
    }

    private final void readAttributes() {
        int padding = this.getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        this.setPadding(padding, padding, padding, padding);
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs);
        // Returns 0 when the theme defines no such attribute.
        this.itemBackgroundRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    public LastSearchView(Context context) {
        super(context);
        this.readAttributes();
        this.initViews();
    }

    public LastSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes();
        this.initViews();
    }

    public LastSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes();
        this.initViews();
    }
}
