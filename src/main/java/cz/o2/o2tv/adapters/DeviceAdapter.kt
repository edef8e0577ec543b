/*
 * Shows a list of Device items, diffing them by id for identity and by full equality for content.
 * Each bound holder gets its adapter position as its view tag and two shared handlers as its
 * remove and rename callbacks. The handlers turn that tag back into a Device and pass it to
 * listener.onClick or listener.onLongClick. Recycled holders have both callbacks cleared.
 */
package cz.o2.o2tv.adapters

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import cz.o2.o2tv.adapter.ItemListAdapter
import cz.o2.o2tv.carousel.DeviceViewHolder
import cz.o2.o2tv.core.models.unity.Device

class DeviceAdapter : ItemListAdapter<Device, DeviceViewHolder>(
    diffCallback
) {
    /**
     * One instance of each handler is shared by every holder; the handlers find the device from
     * the view tag rather than by capturing it.
     */
    private val clickHandler = ItemClickHandler()
    private val longClickHandler = ItemLongClickHandler()
    var listener: Listener? = null

    interface Listener {
        fun onLongClick(device:Device)
        fun onClick(device:Device)
    }
    companion object {
        /**
         * areItemsTheSame matches rows by id, so a device whose other fields changed is rebound in
         * place instead of being removed and inserted.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<Device>() {
            override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem.id == newItem.id
            }
            override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem == newItem
            }
        }
    }
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = getItem(position)
        holder.bindDevice(device)
        // The Int position stored here is what the handlers pass to getItem when a callback fires.
        holder.itemView.tag = position
        holder.setRemoveCallback(clickHandler)
        holder.setRenameCallback(longClickHandler)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(parent)
    }

    /**
     * Clears the callbacks before handing the holder back, so an idle holder keeps no handlers.
     */
    override fun onViewRecycled(holder: DeviceViewHolder) {
        holder.setRenameCallback(null)
        holder.setRemoveCallback(null)
        super.onViewRecycled(holder)
    }

    private inner class ItemClickHandler : Function2<View, View, kotlin.Unit> {
        /**
         * p2 must carry an Int tag; an index outside the current list is caught and logged, and
         * the listener is then not called.
         */
        override fun invoke(p1: View, p2: View) {
            try {
                listener?.onClick(getItem(p2.tag as Int))
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                Log.e(DeviceAdapter::class.java.simpleName, "exception= $e")
            }
        }
    }
    private inner class ItemLongClickHandler : Function2<View, View, kotlin.Unit> {
        /**
         * Works like ItemClickHandler, but routes the remove-or-rename callback wired at bind time
         * to onLongClick.
         */
        override fun invoke(p1: View, p2: View) {
            try {
                listener?.onLongClick(getItem(p2.tag as Int))
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                Log.e(DeviceAdapter::class.java.simpleName, "exception= $e")
            }
        }
    }

}
