/*
 * Builds, in code, a list item with a notification icon beside a vertical column of title, content
 * and note text. The view itself holds one horizontal row; the row holds the icon and the text
 * column, and the column holds the three text views in that order. Each constructor runs
 * readAttributes before initViews, because initViews uses the padding, margin and background
 * resource it reads. The three setters only set text on children created in initViews.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.R;

import org.jetbrains.anko.Sdk27PropertiesKt;
public final class NotificationView extends LinearLayout {
    private int padding;
    /**
     * Unlike the title and content views, the note view gets no id, so it is reachable only
     * through this field.
     */
    private TextView noteTextView;
    private int titleMargin;
    private TextView titleTextView;
    private TextView contentTextView;
    private int itemBackgroundRes;

    public final void setItemNote(String note) {
        this.noteTextView.setText(note);
    }

    public final void setItemContent(String content) {
        this.contentTextView.setText(content);
    }

    public final void setItemTitle(String title) {
        this.titleTextView.setText(title);
    }

    private final void initViews() {
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; gravity 16 centers children
        // vertically.
        this.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        this.setGravity(16);
        this.setClickable(true);
        this.setFocusable(true);
        Sdk27PropertiesKt.setBackgroundResource(this, this.itemBackgroundRes);
        TextView titleView = new TextView(this.getContext());
        titleView.setId(android.R.id.title);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        Sdk27PropertiesKt.setTextColor(titleView, ContextCompat.getColor(titleView.getContext(), R.color.brightSkyBlue));
        titleView.setMaxLines(1);
        Sdk27PropertiesKt.setLines(titleView, 1);
        // 8388611 is Gravity.START; the single ellipsized line keeps long titles on one line.
        titleView.setGravity(8388611);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 0 is pixels, which matches the pixel value from getDimension.
        titleView.setTextSize(0, titleView.getResources().getDimension(R.dimen.text_size_16sp));
        this.titleTextView = titleView;
        TextView contentView = new TextView(this.getContext());
        contentView.setId(android.R.id.content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // The content and the note each sit titleMargin below the view before them.
        params.setMargins(0, this.titleMargin, 0, 0);
        contentView.setLayoutParams(params);
        this.contentTextView = contentView;
        TextView noteView = new TextView(this.getContext());
        // A fresh params object is created for each child, so the two children never share one
        // mutable layout object.
        params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, this.titleMargin, 0, 0);
        noteView.setLayoutParams(params);
        this.noteTextView = noteView;
        // Vertical column holding title, content and note.
        LinearLayout textLayout = new LinearLayout(this.getContext());
        textLayout.setOrientation(1);
        textLayout.setPadding(this.padding, this.padding, this.padding, this.padding);
        params = new LinearLayout.LayoutParams(-1, -2);
        // Vertical margins of padding sit outside the text column, in addition to its inner
        // padding.
        params.setMargins(0, this.padding, 0, this.padding);
        textLayout.setLayoutParams(params);
        textLayout.addView(this.titleTextView);
        textLayout.addView(this.contentTextView);
        textLayout.addView(this.noteTextView);
        // Horizontal row with the notification icon next to the text column.
        LinearLayout rowLayout = new LinearLayout(this.getContext());
        // Orientation 0 lays the icon and the text column side by side, and gravity 16 below
        // centers them vertically.
        rowLayout.setOrientation(0);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ImageView iconView = new ImageView(rowLayout.getContext());
        rowLayout.setGravity(16);
        iconView.setImageResource(R.drawable.ic_notifications_24dp);
        // Padding on all sides spaces the icon from the row edges and from the text.
        iconView.setPadding(this.padding, this.padding, this.padding, this.padding);
        rowLayout.addView(iconView);
        rowLayout.addView(textLayout);
        this.addView(rowLayout);
    }

    private final void readAttributes() {
        this.padding = this.getResources().getDimensionPixelSize(R.dimen.padding_8dp);
        this.titleMargin = this.getResources().getDimensionPixelSize(R.dimen.padding_4dp);
        int[] attrs = new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs);
        // Returns 0 when the theme lacks the attribute.
        this.itemBackgroundRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
    }

    public NotificationView(Context context) {
        super(context);
        this.readAttributes();
        this.initViews();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes();
        this.initViews();
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.readAttributes();
        this.initViews();
    }
}
