/*
 * Loads the user's registered devices and shapes them into one view object for the screen, along
 * with a loading flag. A DeviceManagementLoader supplies the raw data, and a Transformations.map
 * turns each emission into a DeviceManagementViewObject; that mapping also clears the loading
 * flag. Removing or renaming a device sets the flag and calls SettingsViewModel. It then refreshes
 * the loader before forwarding the result, so the flag clears again once the refreshed data has
 * been mapped.
 */
package cz.o2.o2tv.viewmodel;

import kotlin.collections.CollectionsKt;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import cz.o2.o2tv.app.viewmodel.SettingsViewModel;
import cz.o2.o2tv.carousel2.DeviceManagementLoader;
import cz.o2.o2tv.carousel2.DeviceManagementLoader.DeviceManagementData;
import cz.o2.o2tv.core.models.unity.Device;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * ViewModel for managing the user's registered devices
 */
public final class DeviceManagementViewModel extends AndroidViewModel {

    /**
     * Value holder for the screen, with equality over all five fields, so two view objects built
     * from the same data compare equal.
     */
    public static final class DeviceManagementViewObject {

        private final boolean o2Identifier;
        private final Device currentDevice;
        private final int currentStreamingDeviceCount;
        private final Integer currentStreamingDeviceLimit;
        private final List<Device> otherDevices;

        public DeviceManagementViewObject() {
            // Mask 31 sets all five default bits (1, 2, 4, 8, 16), so every field takes its
            // default: null device, null list, count 0, null limit and false.
            this(null, null, 0, null, false, 31, null);
        }

        public DeviceManagementViewObject(Device currentDevice, List<Device> otherDevices, int currentStreamingDeviceCount, Integer currentStreamingDeviceLimit, boolean o2Identifier) {
            this.currentDevice = currentDevice;
            this.otherDevices = otherDevices;
            this.currentStreamingDeviceCount = currentStreamingDeviceCount;
            this.currentStreamingDeviceLimit = currentStreamingDeviceLimit;
            this.o2Identifier = o2Identifier;
        }

        /**
         * Each set bit of mask replaces one argument with its default, in parameter order: bit 1
         * the device, 2 the list, 4 the count, 8 the limit and 16 the flag. With mask 6, the
         * device, limit and flag come from the arguments, while the list becomes null and the
         * count 0.
         */
        public DeviceManagementViewObject(Device device, List list, int count, Integer limit, boolean o2Identifier, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : device, (mask & 2) != 0 ? null : list, (mask & 4) != 0 ? 0 : count, (mask & 8) != 0 ? null : limit, (mask & 16) != 0 ? false : o2Identifier);
        }

        public final Device getCurrentDevice() {
            return this.currentDevice;
        }

        public final int getCurrentStreamingDeviceCount() {
            return this.currentStreamingDeviceCount;
        }

        public final Integer getCurrentStreamingDeviceLimit() {
            return this.currentStreamingDeviceLimit;
        }

        public final List<Device> getOtherDevices() {
            return this.otherDevices;
        }

        public final boolean getO2Identifier() {
            return this.o2Identifier;
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof DeviceManagementViewObject) {
                    DeviceManagementViewObject deviceManagementViewObject = (DeviceManagementViewObject) obj;
                    if (Intrinsics.areEqual(this.currentDevice, deviceManagementViewObject.currentDevice) && Intrinsics.areEqual(this.otherDevices, deviceManagementViewObject.otherDevices)) {
                        if ((this.currentStreamingDeviceCount == deviceManagementViewObject.currentStreamingDeviceCount) && Intrinsics.areEqual(this.currentStreamingDeviceLimit, deviceManagementViewObject.currentStreamingDeviceLimit)) {
                            if (this.o2Identifier == deviceManagementViewObject.o2Identifier) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Combines the fields in the order device, other devices, count, limit, flag as
         * ((((d*31+o)*31+c)*31+l)*31+f). Null fields count as 0 and the flag as 1 or 0, which
         * keeps the result consistent with equals.
         */
        public int hashCode() {
            Device device = this.currentDevice;
            int limitHash = 0;
            int deviceHash = (device != null ? device.hashCode() : 0) * 31;
            List<Device> list = this.otherDevices;
            int otherDevicesHash = list != null ? list.hashCode() : 0;
            Integer limit = this.currentStreamingDeviceLimit;
            if (limit != null) {
                limitHash = limit.hashCode();
            }
            int result = (((deviceHash + otherDevicesHash) * 31) + this.currentStreamingDeviceCount) * 31;
            boolean identifier = this.o2Identifier;
            if (identifier) {
                identifier = true;
            }
            return ((result + limitHash) * 31) + (identifier ? 1 : 0);
        }

        @Override
        public String toString() {
            return "DeviceManagementViewObject(currentDevice=" + this.currentDevice + ", otherDevices=" + this.otherDevices + ", currentStreamingDeviceCount=" + this.currentStreamingDeviceCount + ", currentStreamingDeviceLimit=" + this.currentStreamingDeviceLimit + ", isO2Identifier=" + this.o2Identifier + ")";
        }
    }

    @NonNull
    private final DeviceManagementLoader deviceManager = new DeviceManagementLoader();
    @NonNull
    private final LiveData<DeviceManagementViewObject> viewObject;
    @NonNull
    private final SettingsViewModel deviceController = new SettingsViewModel();

    /**
     * Starts true and is set true again before each remove or rename; only the mapping in the
     * constructor sets it back to false.
     */
    private final MutableLiveData<Boolean> loadingState;

    /**
     * Default public constructor
     *
     * @param application application reference
     */
    public DeviceManagementViewModel(@NonNull Application application) {
        super(application);

        loadingState = new MutableLiveData<>();
        // setValue makes the initial true present before any observer attaches; later updates use
        // postValue.
        loadingState.setValue(true);

        // Transformations.map only maps while viewObject is observed, so the loading flag clears
        // only if something observes viewObject.
        LiveData<DeviceManagementViewObject> devicesVo = Transformations.map(deviceManager.getLiveData(), it -> {
            Device currentDevice = null;
            List<Device> devList = (it.getData() != null ? it.getData().getDevices() : null);
            if (devList != null) {
                // The first device flagged as current is taken; with none, currentDevice stays
                // null.
                for (Device device : devList) {
                    if (device.isCurrentDevice()) {
                        currentDevice = device;
                        break;
                    }
                }
            }

            List<Device> otherDevices = null;
            DeviceManagementData dmdata = it.getData();
            List<Device> devicesList = (dmdata != null ? dmdata.getDevices() : null);
            // otherDevices stays null when there is no device list, but becomes an empty list when
            // the list holds only the current device.
            if (devicesList != null) {
                otherDevices = new ArrayList<>();
                for (Device element : devicesList) {
                    if (!element.isCurrentDevice())
                        otherDevices.add(element);
                }
            }

            int currentStreamingDevices = 0;
            DeviceManagementData dmdata1 = it.getData();
            List<Device> devicesList1 = (dmdata1 != null ? dmdata1.getDevices() : null);
            if (devicesList1 != null && !devicesList1.isEmpty()) {
                int count = 0;
                for (Device device : devicesList1) {
                    // Counts devices with an active session. For devices A (current, session), B
                    // (no session) and C (session), the count is 2, the current device is A and
                    // the others are B and C.
                    if (device.getSession() != null) {
                        count++;
                        // Guards against the count wrapping past Integer.MAX_VALUE into negative
                        // numbers.
                        if (count < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw new RuntimeException();
                        }
                    }
                }
                currentStreamingDevices = count;
            }

            DeviceManagementData dmdata2 = it.getData();
            Integer limit = (dmdata2 != null ? dmdata2.getCurrentSessionsLimit() : null);
            // A missing limit becomes 0, so the view object built here never carries a null limit.
            if (limit == null) {
                limit = 0;
            }

            DeviceManagementData dmdata3 = it.getData();
            boolean o2Identifier = (dmdata3 != null ? dmdata3.isO2Identifier() : false);

            DeviceManagementViewObject vo = new DeviceManagementViewObject(currentDevice, otherDevices, currentStreamingDevices, limit, o2Identifier);
            // The flag clears as part of the mapping, after the new view object is built.
            loadingState.postValue(false);
            return vo;
        });
        viewObject = devicesVo;
    }

    @NonNull
    public final LiveData<DeviceManagementViewObject> getViewObject() {
        return viewObject;
    }

    /**
     * Get the current loading state of the ViewModel
     *
     * @return the loading state
     */
    @NonNull
    public final LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public final void refreshDevices() {
        deviceManager.refresh();
    }

    public final void removeDevice(@NonNull String deviceId, @NonNull Function1<? super Boolean, Unit> callback) {
        loadingState.postValue(true);
        // The wrapper refreshes the loader before invoking the caller's callback, so the device
        // list reloads whether the removal succeeded or failed.
        deviceController.removePairedDevice(deviceId, new RemoveDeviceCallback(callback));
    }

    public final void renameDevice(@NonNull String deviceId, @NonNull String newDeviceName, @NonNull Function1<? super Boolean, Unit> callback) {
        loadingState.postValue(true);
        deviceController.renamePairedDevice(deviceId, newDeviceName, new RenameDeviceCallback(callback));
    }

    /**
     * Adapts the SettingsViewModel result callback. super(1) gives the lambda arity one, invoke
     * unboxes the Boolean, and handleResult refreshes the loader and forwards the result.
     */
    final class RemoveDeviceCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        final Function1<? super Boolean, Unit> callback;

        RemoveDeviceCallback(Function1<? super Boolean, Unit> callback) {
            super(1);
            this.callback = callback;
        }

        public final void handleResult(boolean bool) {
            DeviceManagementViewModel.getDeviceManager(DeviceManagementViewModel.this).refresh();
            this.callback.invoke(bool);
        }

        @Override
        public Unit invoke(Boolean bool) {
            handleResult(bool.booleanValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Behaves like RemoveDeviceCallback: it refreshes the loader, then forwards the result.
     */
    final class RenameDeviceCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        final Function1<? super Boolean, Unit> callback;

        RenameDeviceCallback(Function1<? super Boolean, Unit> callback) {
            super(1);
            this.callback = callback;
        }

        public final void handleResult(boolean bool) {
            DeviceManagementViewModel.getDeviceManager(DeviceManagementViewModel.this).refresh();
            this.callback.invoke(bool);
        }

        @Override
        public Unit invoke(Boolean bool) {
            handleResult(bool.booleanValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * getDeviceManager lets the nested callbacks reach the private loader.
     */
    public static final DeviceManagementLoader getDeviceManager(DeviceManagementViewModel deviceManagementViewModel) {
        return deviceManagementViewModel.deviceManager;
    }

    public static final MutableLiveData getLoadingStateOf(DeviceManagementViewModel deviceManagementViewModel) {
        return deviceManagementViewModel.loadingState;
    }
}
