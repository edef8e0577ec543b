package cz.o2.o2tv.core.rest.unity.responses;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.VasOrder;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.requests.UnityApiRequest;

import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.common.exceptions.ServerErrorException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Orders the value-added service for the signed-in user.
 */
public final class VasOrderRequest extends UnityApiRequest<VasOrder> {

    @Override
    public Call<VasOrder> createCall() {
        return ApiClient.INSTANCE.getUnityApi().createVasOrder(UserSessionStore.INSTANCE.getAccessToken(), UserSessionStore.INSTANCE.getSdata());
    }

    /**
     * A refused order keeps its HTTP status for the caller (400: already ordered).
     */
    @Override
    public void onResponse(Response<VasOrder> response) throws ApiException {
        if (!response.isSuccessful()) {
            throw new ServerErrorException(response.code(), null);
        }
    }
}
