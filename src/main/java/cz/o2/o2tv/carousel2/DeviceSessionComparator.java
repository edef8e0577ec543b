/*
 * Comparator used by DeviceLoadBlock to sort devices so that those with a session come first.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.unity.Device;

import java.util.Comparator;

/** Puts devices with an active session before devices without one. */
final class DeviceSessionComparator<T> implements Comparator<Device> {
    public static final DeviceSessionComparator sessionComparator = new DeviceSessionComparator();

    DeviceSessionComparator() {
    }

    @Override
    public final int compare(Device device, Device device2) {
        if (device.getSession() != null && device2.getSession() != null) {
            return 0;
        }
        if (device.getSession() == null && device2.getSession() == null) {
            return 0;
        }
        if (device.getSession() != null) {
            return -1;
        }
        return 1;
    }
}
