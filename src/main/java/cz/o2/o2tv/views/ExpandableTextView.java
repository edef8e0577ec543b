/*
 * Shows a text cut to a set number of lines, ending in an optional ellipsis and a colored expand
 * label, and restores the whole text when tapped. Setting the text registers a one-shot global
 * layout listener. Once the text has lines, collapseText finds where the last visible line ends,
 * builds a shortened spanned string and installs the click listener that calls showFullText. The
 * constructors set defaults before init so that readAttributes can fall back to them.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions.StringExtensionsKt;

public final class ExpandableTextView extends TextView {
    private String originalText;
    // True while the full text is shown.
    private boolean collapsed;
    private String expandText;
    private boolean ellipsisEnabled;
    @ColorInt
    private int expandTextColor;
    private int collapsedLines;
    private int spacingOffset;

    public final String getOriginalText() {
        return this.originalText;
    }

    /**
     * Read only by collapseText, so a change affects the next collapse, not the text already
     * shown.
     */
    public final void setEllipsisEnabled(boolean enabled) {
        this.ellipsisEnabled = enabled;
    }

    public final void setExpandText(String expandText) {
        this.expandText = expandText;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
        this.setText(originalText);
        this.addLineCountListener();
    }

    private final void addLineCountListener() {
        CharSequence text = this.originalText;
        // Skipped while the full text is shown, so text set after expanding stays whole; also
        // skipped for null or empty text.
        if (!this.collapsed && text != null && text.length() != 0) {
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The line count stays 0 until a layout exists, so the listener keeps waiting.
                    // It removes itself first so that the collapse runs once per registration.
                    if (ExpandableTextView.this.getLineCount() > 0) {
                        ExpandableTextView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ExpandableTextView.this.collapseText();
                    }

                }
            });
        }

    }

    private final void collapseText() {
        // Text that already fits in collapsedLines keeps its full form and gets no click listener.
        if (this.collapsedLines < this.getLineCount()) {
            this.collapsed = false;
            this.setMaxLines(this.collapsedLines);

            final int shortenSpacer = ellipsisEnabled ? 3 : 0;
            final int expandTextLength = this.expandText.length() + 1;
            // Cut the text so the ellipsis, the expand text and the extra spacing fit into the last visible line.
            final int end = this.getLayout().getLineEnd(this.collapsedLines - 1) - shortenSpacer - expandTextLength - this.spacingOffset;
            // Example: collapsedLines is 3 and line index 2 ends at offset 120; ellipsis on
            // reserves 3, the label "more" reserves 4 + 1 for the space, and spacingOffset is 5.
            // That gives end = 120 - 3 - 5 - 5 = 107, so safeSubstring is asked for characters 0
            // to 107.
            final String shortenedText = originalText != null ? StringExtensionsKt.safeSubstring(originalText, 0, end) : null;
            final String finalText = String.format("%s%s %s", shortenedText, ellipsisEnabled ? "…" : "", this.expandText);
            // The span covers the last expandText.length()+1 characters, which are the space and
            // the label, so only they get expandTextColor.
            final int spanStart = finalText.length() - expandTextLength;
            this.setText(this.applyExpandSpan(finalText, spanStart, finalText.length()), TextView.BufferType.SPANNABLE);
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ExpandableTextView.this.showFullText();
                }
            });
        }
    }

    private final void showFullText() {
        // Removing the listener stops taps on the expanded text from calling this again.
        this.setOnClickListener(null);
        this.collapsed = true;
        this.setText(this.originalText);
        this.setMaxLines(Integer.MAX_VALUE);
    }

    private final void init(AttributeSet attrs) {
        this.readAttributes(attrs);
        this.setOriginalText(this.getText().toString());
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.addLineCountListener();
    }

    private final void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final Context context = this.getContext();
            // Indices read below are 0 ellipsis flag, 1 label, 2 label color, 3 collapsed flag, 4
            // spacing offset and 5 line count. Each falls back to its current field value, except
            // the color, which falls back to lightBlue.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.toolbarAttrs, 0, 0);
            final String text = typedArray.getString(1);
            this.expandText = text != null ? text : this.expandText;
            this.expandTextColor = typedArray.getColor(2, ContextCompat.getColor(this.getContext(), R.color.lightBlue));
            this.ellipsisEnabled = typedArray.getBoolean(0, this.ellipsisEnabled);
            this.collapsed = typedArray.getBoolean(3, this.collapsed);
            this.collapsedLines = typedArray.getInteger(5, this.collapsedLines);
            this.spacingOffset = typedArray.getInteger(4, this.spacingOffset);
            if (!this.collapsed) {
                this.setMaxLines(this.collapsedLines);
            }

            typedArray.recycle();
        }

    }

    private final CharSequence applyExpandSpan(String text, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(this.expandTextColor), start, end, 0);
        return builder;
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.expandText = "more";
        // This value is kept only when attrs is null; otherwise readAttributes replaces the color.
        this.expandTextColor = -16711681;
        this.ellipsisEnabled = true;
        this.collapsedLines = 3;
        this.spacingOffset = 5;
        this.init(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.expandText = "more";
        this.expandTextColor = -16711681;
        this.ellipsisEnabled = true;
        this.collapsedLines = 3;
        this.spacingOffset = 5;
        this.init(attrs);
    }
}
