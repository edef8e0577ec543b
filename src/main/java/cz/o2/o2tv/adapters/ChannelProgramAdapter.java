/*
 * Binds channels paired with program data into GroupedProgramViewHolder rows. Rows are bound
 * either through the normal RecyclerView cycle or all at once through createItemViews. Both paths
 * go through the same onBindViewHolder, so an item is bound identically whether its holder is
 * recycled or built eagerly.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.GroupedProgramViewHolder;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChannelProgramAdapter
extends ClickListAdapter<ChannelWithProgram, GroupedProgramViewHolder> {
    // Inflates and binds a detached view for every item; null when there are no items
    @Nullable
    public final List<View> createItemViews(@NotNull ViewGroup viewGroup) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        List<? extends ChannelWithProgram> list = this.getItems();
        ArrayList<View> arrayList = null;
        if (list == null) {
            return arrayList;
        }
        // Walks positions 0 until size. Three items give positions 0, 1 and 2, and an empty list
        // gives an empty result rather than null.
        Iterable iterable = RangesKt.until(0, list.size());
        // The range is not a Collection, so the initial capacity falls back to 10. The list still
        // grows to hold any number of views.
        arrayList = new ArrayList<View>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            int n = ((IntIterator)iterator).nextInt();
            // A new holder is made per position instead of reusing one, so every returned view is
            // a separate instance. This method does not attach the views to the parent.
            GroupedProgramViewHolder groupedProgramViewHolder = new GroupedProgramViewHolder(viewGroup);
            // Binding through onBindViewHolder keeps the base-class binding and the item binding
            // the same as on the recycled path.
            this.onBindViewHolder(groupedProgramViewHolder, n);
            View view = groupedProgramViewHolder.itemView;
            arrayList.add(view);
        }
        return arrayList;
    }

    @Override
    public void onBindViewHolder(@NotNull GroupedProgramViewHolder groupedProgramViewHolder, int n) {
        ChannelWithProgram channelWithProgram;
        Intrinsics.checkParameterIsNotNull(groupedProgramViewHolder, "holder");
        super.onBindViewHolder(groupedProgramViewHolder, n);
        List<? extends ChannelWithProgram> list = this.getItems();
        // getOrNull turns a null list or an out-of-range position into a no-op instead of an
        // exception.
        if (list == null || (channelWithProgram = CollectionsKt.getOrNull(list, n)) == null) return;
        groupedProgramViewHolder.bind(channelWithProgram);
    }

    @Override
    public GroupedProgramViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        return new GroupedProgramViewHolder(viewGroup);
    }
}
