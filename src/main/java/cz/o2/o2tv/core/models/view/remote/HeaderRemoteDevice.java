/*
 * A header row that takes only a name; its id is null and it starts unselected.
 */
package cz.o2.o2tv.core.models.view.remote;

import androidx.annotation.Keep;

@Keep
public final class HeaderRemoteDevice extends RemoteDevice {

	public HeaderRemoteDevice(String name) {
		super(name, null, RemoteDeviceType.HEADER, false);
	}
}
