/*
 * Feeds a list of Dimension entries into BottomSheetViewHolder rows, where each entry is either a
 * header or an ordinary item. The entry's own type decides its view type. That view type is passed
 * to the holder's constructor and again selects the bind method, so both choices must agree with
 * Dimension.ViewType.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.BottomSheetViewHolder;
import cz.o2.o2tv.core.models.view.dimension.Dimension;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DimensionAdapter
extends ClickListAdapter<Dimension, BottomSheetViewHolder> {
    /**
     * Unlike binding, this method requires items to be set and the position to be in range. A null
     * list throws a NullPointerException, and a position past the end throws from list.get.
     */
    @Override
    public int getItemViewType(int n) {
        List<? extends Dimension> list = this.getItems();
        if (list == null) {
            Intrinsics.throwNpe();
        }
        return list.get(n).getType().getViewType();
    }

    @Override
    public void onBindViewHolder(@NotNull BottomSheetViewHolder bottomSheetViewHolder, int n) {
        Intrinsics.checkParameterIsNotNull(bottomSheetViewHolder, "holder");
        super.onBindViewHolder(bottomSheetViewHolder, n);
        List<? extends Dimension> list = this.getItems();
        if (list == null) return;
        Dimension dimension = CollectionsKt.getOrNull(list, n);
        if (dimension == null) return;
        // Re-reads the view type so the bind method matches the layout the holder was created
        // with.
        int n2 = this.getItemViewType(n);
        if (n2 == Dimension.ViewType.HEADER.getViewType()) {
            bottomSheetViewHolder.bindHeader(dimension);
            return;
        }
        // Any view type other than HEADER or ITEM is rejected with the failing position in the
        // message, instead of leaving the row unbound.
        if (n2 != Dimension.ViewType.ITEM.getViewType()) throw new IllegalStateException("Do not know view type of the item on position " + n);
        bottomSheetViewHolder.bindItem(dimension);
    }

    @Override
    public BottomSheetViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The view type is forwarded so the holder can pick its layout for a header or an item.
        return new BottomSheetViewHolder(viewGroup, n);
    }
}
