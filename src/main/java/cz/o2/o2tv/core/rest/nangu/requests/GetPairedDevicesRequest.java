/*
 * Builds the Nangu call that lists paired devices, parsed into a list of PairedDevice objects.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.nangu.PairedDevice;
import cz.o2.o2tv.core.rest.ApiClient;

import java.util.List;

import retrofit2.Call;

public final class GetPairedDevicesRequest extends NanguApiRequest<List<PairedDevice>> {

    @Override
    public Call<List<PairedDevice>> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().getPairedDevices();
    }
}
