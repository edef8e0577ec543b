package cz.o2.o2tv.core.rest.unity.responses;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.VasOrder;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.requests.UnityApiRequest;

import retrofit2.Call;

/**
 * Orders the value-added service for the signed-in user.
 */
public final class VasOrderRequest extends UnityApiRequest<VasOrder> {

    @Override
    public Call<VasOrder> createCall() {
        return ApiClient.INSTANCE.getUnityApi().createVasOrder(UserSessionStore.INSTANCE.getAccessToken(), UserSessionStore.INSTANCE.getSdata());
    }
}
