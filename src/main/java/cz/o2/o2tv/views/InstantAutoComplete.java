/*
 * An autocomplete field that offers suggestions for any input length, including empty, and starts
 * filtering as soon as it gains focus. After each filter pass it reports the result count to an
 * optional listener.
 */
package cz.o2.o2tv.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InstantAutoComplete extends AutoCompleteTextView {
    private Function1<? super Integer, Unit> resultAmountListener;

    public final Function1<Integer, Unit> getAutoCompleteResultAmountListener() {
        return (Function1<Integer, Unit>) this.resultAmountListener;
    }

    public final void setAutoCompleteResultAmountListener(Function1<? super Integer, Unit> listener) {
        this.resultAmountListener = listener;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering and the dropdown run even with no typed text.
        return true;
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        Function1<? super Integer, Unit> listener = this.resultAmountListener;
        if (listener != null) {
            // Called after the superclass has handled the filter result, and only when a listener
            // is set.
            listener.invoke(count);
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && this.getFilter() != null) {
            // Filtering the current text on focus shows suggestions without any typing.
            this.performFiltering(this.getText(), 0);
        }

    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
