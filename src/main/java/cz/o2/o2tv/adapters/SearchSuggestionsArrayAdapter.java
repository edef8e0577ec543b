/*
 * Shows autocomplete search suggestions, using the row layout and text binding of ArrayAdapter. It
 * then adds a search icon to the text of each row and hides the bottom divider on the last row.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.o2.o2tv.R;

import java.util.List;

public final class SearchSuggestionsArrayAdapter extends ArrayAdapter<String> {
    private List<String> items;

    public SearchSuggestionsArrayAdapter(Context context, int i, int i2, List<String> list) {
        super(context, i, i2, list);
        this.items = list;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        // The divider is reset on every call, so a recycled row that was once last shows its
        // divider again.
        int i2 = View.VISIBLE;
        // Each view is looked up by id and is null when it is missing or of another type, so a
        // layout without the divider or the text view is returned unchanged.
        LinearLayout linearLayout = (LinearLayout) (!(view2.findViewById(R.id.layout_autocomplete_bottom_divider) instanceof LinearLayout) ? null : view2.findViewById(R.id.layout_autocomplete_bottom_divider));
        if (linearLayout != null) {
            // The bottom divider is hidden on the last row.
            if (view2 != null && i == getCount() - 1) {
                i2 = View.GONE;
            }
            linearLayout.setVisibility(i2);
        }
        TextView textView = (TextView) (!(view2.findViewById(R.id.textView_autocomplete_content) instanceof TextView) ? null : view2.findViewById(R.id.textView_autocomplete_content));
        if (textView != null) {
            Context context = view2.getContext();
            // The grey search icon is set as the left drawable of every row, on each call.
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_search_grey_24dp), null, null, null);
        }
        return view2;
    }
}
