/*
 * One holder class serves two row kinds. The constructor inflates either the header layout or the
 * item layout, depending on the view type. The caller then has to use the matching bindHeader or
 * bindItem, because each one looks up view ids from its own layout.
 */
package cz.o2.o2tv.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.o2.o2tv.R;
import cz.o2.o2tv.core.models.view.remote.RemoteDevice;
import cz.o2.o2tv.extensions2.ViewExtensions;

/**
 * A row of the remote device sheet: the header, or a device with a check mark when selected.
 */
public final class RemoteDeviceViewHolder extends BaseViewHolder {

    private static View inflateView(ViewGroup group, int viewType) {
        // Any view type other than the HEADER type gets the item layout.
        int layout = viewType == RemoteDevice.RemoteDeviceType.HEADER.getViewType()
                ? R.layout.item_bottom_sheet_list_header : R.layout.item_bottom_sheet_list_item;
        // Inflated with attachToRoot set to false: the parent supplies the layout params, and
        // RecyclerView attaches the view itself.
        return LayoutInflater.from(group.getContext()).inflate(layout, group, false);
    }

    public RemoteDeviceViewHolder(ViewGroup parent, int viewType) {
        super(inflateView(parent, viewType));
    }

    public final void bindHeader(RemoteDevice device) {
        ((TextView) this.itemView.findViewById(R.id.textView_castDevicesHeader)).setText(device.getName());
    }

    public final void bindItem(RemoteDevice device) {
        ImageView imageView = (ImageView) this.itemView.findViewById(R.id.imageView_checkbox);
        // An unselected device's check mark is set to INVISIBLE, which keeps its space in the row.
        ViewExtensions.makeVisible(imageView, device.getSelected(), View.INVISIBLE);
        ((TextView) this.itemView.findViewById(R.id.textView_title)).setText(device.getName());
    }
}
