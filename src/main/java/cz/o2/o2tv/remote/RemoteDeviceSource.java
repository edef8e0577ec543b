package cz.o2.o2tv.remote;

import cz.o2.o2tv.core.models.view.remote.RemoteDevice;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

/**
 * A general interface for other devices that contains a list and is able to select the device you 
 * send the data to.
 * @param <T> type of the devices offered by this source
 */
public interface RemoteDeviceSource<T extends RemoteDevice> {
	
	/**
	 * Fetch all devices accessible by this source.
	 * @return list of devices.
	 */
	List<T> getDevices();
	
	/**
	 * Get the currently selected device, if available, that is the device all streams are sent to.
	 * @return the selected device if available, null otherwise.
	 */
	T getSelectedDevice();
	
	/**
	 * Select the device which the streams will be sent to.
	 * @param device new target device.
	 */
	void selectDevice(T device);
	
	/**
	 * Add a listener for route changes.
	 */
	void addRouteChangeListener(Function0<Unit> listener);

	/**
	 * Return the user-friendly name of this source.
	 * @return name
	 */
	String getName();

	/**
	 * Whether there is an active connection to a device.
	 * @return true if connected, false otherwise
	 */
	boolean isConnected();
	
	/**
	 * Whether the source can be used.
	 * @return true if enabled, false otherwise
	 */
	boolean isEnabled();
}
