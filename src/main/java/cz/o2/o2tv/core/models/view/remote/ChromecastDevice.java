/*
 * An item row with both a name and an id, starting unselected.
 */
package cz.o2.o2tv.core.models.view.remote;

import androidx.annotation.Keep;

@Keep
public final class ChromecastDevice extends RemoteDevice {

	public ChromecastDevice(String name, String id) {
		super(name, id, RemoteDeviceType.ITEM, false);
	}
}
