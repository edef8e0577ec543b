/*
 * Asks the Nangu API to unpair the device with the given id; the Void body means only the status
 * matters, and NanguApiRequest checks it.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
public final class RemovePairedDeviceRequest extends NanguApiRequest<Void> {
    private final String deviceId;

    public RemovePairedDeviceRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().removeDevice(deviceId);
    }
}
