/*
 * Holds a plain list and redraws every row whenever updateItems replaces it. The list is stored
 * first, and then onItemsChanged calls notifyDataSetChanged; overrides of that hook must call
 * super. A null list counts as zero items.
 */
package cz.o2.o2tv.adapter;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SimpleListAdapter<DATA, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<? extends DATA> items;

    public final List<DATA> getItems() {
        return (List<DATA>) items;
    }

    @CallSuper
    protected void onItemsChanged() {
        notifyDataSetChanged();
    }

    public final void updateItems(List<? extends DATA> items) {
        this.items = items;
        onItemsChanged();
    }

    @Override
    public int getItemCount() {
        List<? extends DATA> items = this.items;
        return items != null ? items.size() : 0;
    }
}
