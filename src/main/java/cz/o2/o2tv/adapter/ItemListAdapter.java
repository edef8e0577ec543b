/*
 * Wraps a DiffUtil-based ListAdapter and keeps its own reference to the list last passed to
 * submitItems. getItems therefore returns the new list at once, even while ListAdapter is still
 * diffing it asynchronously.
 */
package cz.o2.o2tv.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemListAdapter<DATA, VH extends RecyclerView.ViewHolder> extends ListAdapter<DATA, VH> {
    private List<? extends DATA> items;

    public ItemListAdapter(DiffUtil.ItemCallback<DATA> diffCallback) {
        super(diffCallback);
    }

    public final List<DATA> getItems() {
        return (List<DATA>) items;
    }

    public final void submitItems(List<? extends DATA> items) {
        this.items = items;
        submitList((List<DATA>) items);
    }
}
