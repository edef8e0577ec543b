package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
import retrofit2.Response;
public final class GetSubscribedConfigurationRequest extends NanguApiRequest<SubscribedConfiguration> {

    @Override
    public Call<SubscribedConfiguration> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().getSubscriptionConfiguration();
    }

    @Override
    public void onResponse(Response<SubscribedConfiguration> response) {
        // super runs first, so an error status throws before anything is stored; the configuration
        // is saved only when response.isSuccessful() holds.
        super.onResponse(response);
        if (response.isSuccessful()) {
            UserSessionStore.INSTANCE.saveSubscribedConfiguration(response.body());
        }
    }
}
