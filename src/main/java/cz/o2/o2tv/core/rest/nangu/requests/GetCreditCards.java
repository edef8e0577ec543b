/*
 * A UnityApiRequest that creates the Unity getTvPayment call, sending the device id and the
 * session's sdata as headers.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.TvPayment;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.requests.UnityApiRequest;

import retrofit2.Call;

public final class GetCreditCards extends UnityApiRequest<TvPayment> {

    @Override
    public Call<TvPayment> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getTvPayment(DeviceInfo.INSTANCE.getDeviceId(), UserSessionStore.INSTANCE.getSdata());
    }
}
