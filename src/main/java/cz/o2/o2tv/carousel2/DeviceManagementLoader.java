/*
 * Loader whose load hands DeviceLoadBlock to Anko's doAsync and leaves all posting to that block.
 * DeviceManagementData is the value it posts: the device list, the identifier flag and the session
 * limit, compared by value.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.repository.LiveDataLoader;
import cz.o2.o2tv.core.models.unity.Device;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AsyncKt;

public final class DeviceManagementLoader extends LiveDataLoader<DeviceManagementLoader.DeviceManagementData> {

    /**
     * Immutable holder; devices and currentSessionsLimit may be null, because DeviceLoadBlock
     * passes null when the response body or result is missing.
     */
    public static final class DeviceManagementData {
        private final Integer currentSessionsLimit;
        private final List<Device> devices;
        private final boolean isO2Identifier;

        public DeviceManagementData(List<Device> devices, boolean isO2Identifier, Integer currentSessionsLimit) {
            this.devices = devices;
            this.isO2Identifier = isO2Identifier;
            this.currentSessionsLimit = currentSessionsLimit;
        }

        public final Integer getCurrentSessionsLimit() {
            return this.currentSessionsLimit;
        }

        public final List<Device> getDevices() {
            return this.devices;
        }

        public final boolean isO2Identifier() {
            return this.isO2Identifier;
        }

        @Override
        public boolean equals(Object obj) {
            // The same instance is equal at once; otherwise all three fields must match, and a
            // null list or limit equals only null.
            if (this != obj) {
                if (!(obj instanceof DeviceManagementData)) {
                    return false;
                }
                DeviceManagementData deviceManagementData = (DeviceManagementData) obj;
                if (!Intrinsics.areEqual(this.devices, deviceManagementData.devices) || this.isO2Identifier != deviceManagementData.isO2Identifier || !Intrinsics.areEqual(this.currentSessionsLimit, deviceManagementData.currentSessionsLimit)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            List<Device> list = this.devices;
            // Null fields hash as 0 and the flag as 1 or 0; for example null devices, flag true
            // and limit 3 give ((0 + 1) * 31) + 3 = 34.
            int hashCode = (list != null ? list.hashCode() : 0) * 31;
            int identifierHash = this.isO2Identifier ? 1 : 0;
            Integer limit = this.currentSessionsLimit;
            return ((hashCode + identifierHash) * 31) + (limit != null ? limit.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "DeviceManagementData(devices=" + this.devices + ", isO2Identifier=" + this.isO2Identifier + ", currentSessionsLimit=" + this.currentSessionsLimit + ")";
        }
    }

    @Override
    protected void load(MutableLiveData<Resource<DeviceManagementData>> mutableLiveData) {
        Intrinsics.checkParameterIsNotNull(mutableLiveData, "liveData");
        // No exception handler is given here; the block posts its own errors for unsuccessful
        // responses and IOException.
        AsyncKt.doAsync(this, null, new DeviceLoadBlock(mutableLiveData));
    }
}
