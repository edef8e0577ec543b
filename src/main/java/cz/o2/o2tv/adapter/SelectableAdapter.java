/*
 * A set of selected items is kept next to the list from SimpleListAdapter. toggleSelection,
 * clearSelection and selectAll each change the set, refresh rows and then call the selection
 * listener. The enabled flag is only stored here for callers to read.
 */
package cz.o2.o2tv.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A list adapter whose items can be selected while selection is enabled. Selection is kept by
 * item, so it survives a change of positions.
 */
public abstract class SelectableAdapter<DATA, VH extends RecyclerView.ViewHolder> extends SimpleListAdapter<DATA, VH> {
    /**
     * LinkedHashSet keeps selection order and matches items by equals, so equal items share one
     * state. getSelectedItems hands out this live set.
     */
    private final Set<DATA> selectedItems = new LinkedHashSet<>();
    private boolean selectionEnabled;
    private Function0<Unit> onSelectionChangedListener;

    public final Set<DATA> getSelectedItems() {
        return selectedItems;
    }

    public final boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public final void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public final void setOnSelectionChangedListener(Function0<Unit> listener) {
        this.onSelectionChangedListener = listener;
    }

    public final void setItems(List<? extends DATA> items) {
        // The selection is left as it is, so selected items missing from the new list stay in the
        // set.
        updateItems(items);
    }

    public final void toggleSelection(int position) {
        List<DATA> items = getItems();
        // A null list or a position outside 0 to size-1 returns without notifying.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        DATA item = items.get(position);
        // remove returns false when the item was not selected, so it is added instead; toggling
        // position 3 twice restores the set.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        notifyItemChanged(position);
        selectionChanged();
    }

    public final void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        selectionChanged();
    }

    public final void selectAll() {
        List<DATA> items = getItems();
        if (items != null) {
            // The set ignores items already selected, so repeated calls add no duplicates.
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
        selectionChanged();
    }

    private void selectionChanged() {
        // The listener runs after the rows are notified and may be null.
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.invoke();
        }
    }
}
