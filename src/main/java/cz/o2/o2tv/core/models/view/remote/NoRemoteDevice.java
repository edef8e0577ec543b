/*
 * An item row that has a name but a null id, and starts unselected.
 */
package cz.o2.o2tv.core.models.view.remote;

import androidx.annotation.Keep;

@Keep
public final class NoRemoteDevice extends RemoteDevice {

	public NoRemoteDevice(String name) {
		super(name, null, RemoteDeviceType.ITEM, false);
	}
}
