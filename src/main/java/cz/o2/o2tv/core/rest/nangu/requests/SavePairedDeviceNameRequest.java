/*
 * Renames a paired device: the device id and the new name go unchanged to the Nangu setDeviceName
 * call, which returns no body.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
public final class SavePairedDeviceNameRequest extends NanguApiRequest<Void> {
    private final String deviceId;
    private final String deviceName;

    public SavePairedDeviceNameRequest(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().setDeviceName(
                deviceId,
                deviceName
        );
    }
}
