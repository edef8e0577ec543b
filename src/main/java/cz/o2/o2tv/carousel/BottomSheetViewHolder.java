/*
 * Holds one row of a bottom-sheet list, which is either a header or an item. The constructor
 * inflates the layout that matches the view type, and the caller must then call the matching bind
 * method. bindHeader shows the dimension's name. bindItem shows the name and a checkbox image that
 * is visible only when the dimension is selected.
 */
package cz.o2.o2tv.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.view.dimension.Dimension;
import cz.o2.o2tv.extensions2.ViewExtensions;

import kotlin.jvm.internal.Intrinsics;
public final class BottomSheetViewHolder extends BaseViewHolder {

    /**
     * Only the HEADER and ITEM view types are accepted; any other value throws
     * IllegalStateException, so the adapter's getItemViewType must return only these two. The view
     * is inflated without attaching, leaving attachment to RecyclerView.
     */
    private static View inflateView(ViewGroup group, int viewType) {
        if(viewType == Dimension.ViewType.HEADER.getViewType()) {
            return LayoutInflater.from(group != null ? group.getContext() : null).inflate(R.layout.item_bottom_sheet_list_header, group, false);
        }

        if(viewType == Dimension.ViewType.ITEM.getViewType()) {
            return LayoutInflater.from(group != null ? group.getContext() : null).inflate(R.layout.item_bottom_sheet_list_item, group, false);
        }

        throw new IllegalStateException("Do not know " + viewType + " view type");
    }

    public BottomSheetViewHolder(ViewGroup parent, int viewType) {
        super(inflateView(parent, viewType));
    }

    public final void bindHeader(Dimension dimension) {
        Intrinsics.checkParameterIsNotNull(dimension, "dimension");
        // On a holder inflated for the item layout this lookup finds nothing, and the not-null
        // check that follows fails, so bindHeader belongs only to header-type holders.
        TextView textView = (TextView) this.itemView.findViewById(R.id.textView_castDevicesHeader);
        Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.textView_castDevicesHeader");
        textView.setText(dimension.getName());
    }

    public final void bindItem(Dimension dimension) {
        Intrinsics.checkParameterIsNotNull(dimension, "dimension");
        // Likewise, bindItem needs the item layout; called on a header holder, it fails here.
        ImageView imageView = (ImageView) this.itemView.findViewById(R.id.imageView_checkbox);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "itemView.imageView_checkbox");
        ViewExtensions.makeVisible(imageView, dimension.getSelected(), 4);

        TextView titleView = (TextView) this.itemView.findViewById(R.id.textView_title);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "itemView.textView_title");
        titleView.setText(dimension.getName());
    }
}
