/*
 * Binds NotificationItem entries from the base class's item list into NotificationViewHolder rows,
 * using one holder type for every row.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.NotificationViewHolder;
import cz.o2.o2tv.core.models.NotificationItem;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NotificationAdapter extends ClickListAdapter<NotificationItem, NotificationViewHolder> {

    @Override
    public void onBindViewHolder(@NotNull NotificationViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onBindViewHolder(holder, position);
        List items = this.getItems();
        if (items != null) {
            // getOrNull yields null for an out-of-range position, e.g. position 4 in a 4-item
            // list, and the row then keeps only what the base class bound.
            Object item = CollectionsKt.getOrNull(items, position);
            if (item != null) {
                holder.bind((NotificationItem) item);
                return;
            }
        }

    }

    @NotNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // viewType is ignored, since every row uses the same holder.
        return new NotificationViewHolder(parent);
    }
}
