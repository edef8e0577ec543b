/*
 * Renders RemoteDevice entries whose own type picks the row kind. getItemViewType reads each
 * item's RemoteDeviceType view type, and onCreateViewHolder passes that value on to
 * RemoteDeviceViewHolder. Binding then sends HEADER items to bindHeader and ITEM or OFF items to
 * bindItem.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.RemoteDeviceViewHolder;
import cz.o2.o2tv.core.models.view.remote.RemoteDevice;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RemoteDeviceAdapter extends ClickListAdapter<RemoteDevice, RemoteDeviceViewHolder> {

    @Override
    public void onBindViewHolder(@NotNull RemoteDeviceViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onBindViewHolder(holder, position);
        List items = this.getItems();
        if (items != null) {
            // getOrNull returns null for an out-of-range position, and such a row is left unbound.
            Object found = CollectionsKt.getOrNull(items, position);
            if (found != null) {
                RemoteDevice item = (RemoteDevice) found;
                int viewType = this.getItemViewType(position);
                // The view type is recomputed from the item here, so it matches the type the
                // holder was created with.
                if (viewType == RemoteDevice.RemoteDeviceType.HEADER.getViewType()) {
                    holder.bindHeader(item);
                } else if (viewType == RemoteDevice.RemoteDeviceType.ITEM.getViewType() || viewType == RemoteDevice.RemoteDeviceType.OFF.getViewType()) {
                    holder.bindItem(item);
                } else {
                    // Any view type that matches none of the three known types throws, so each new
                    // RemoteDeviceType needs its own branch here.
                    throw new IllegalStateException("Do not know view type of the item on position " + position);
                }
            }
        }

    }

    @NotNull
    @Override
    public RemoteDeviceViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The view type goes to the holder constructor, so header rows and device rows can be
        // built differently.
        return new RemoteDeviceViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        List<RemoteDevice> items = this.getItems();
        // A null list throws NullPointerException here rather than being skipped as in
        // onBindViewHolder.
        if (items == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Uses get, so the position must be within the list, and the item's type alone sets the
        // row kind.
        return items.get(position).getType().getViewType();
    }
}
