/*
 * Models one row of a device list, either a header or an item: name, id and kind are fixed once
 * built, and only the selected flag changes afterwards.
 */
package cz.o2.o2tv.core.models.view.remote;

import androidx.annotation.Keep;

@Keep
public class RemoteDevice {

	/**
	 * Int codes per kind: HEADER 0, ITEM 1, OFF 2.
	 */
	public enum RemoteDeviceType {
		HEADER(0), ITEM(1), OFF(2);

		private final int viewType;

		RemoteDeviceType(int viewType) {
			this.viewType = viewType;
		}

		public final int getViewType() {
			return viewType;
		}
	}

	private final String id;
	private final String name;
	private final RemoteDeviceType type;
	private boolean selected;

	/**
	 * Arguments come name first, then id.
	 */
	public RemoteDevice(String name, String id, RemoteDeviceType type, boolean selected) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.selected = selected;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final boolean getSelected() {
		return selected;
	}

	public final RemoteDeviceType getType() {
		return type;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
