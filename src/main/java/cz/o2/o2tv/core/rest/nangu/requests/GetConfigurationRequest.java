/*
 * Fetches the Nangu configuration for the ISP of the stored subscription, then copies its NPVR
 * customization feature into UserSessionStore as the allow-recording setting. A subscribed
 * configuration must already be stored before buildRequest runs.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.ConfigurationResponse;

import retrofit2.Call;
import retrofit2.Response;

public final class GetConfigurationRequest extends NanguApiRequest<ConfigurationResponse> {

    @Override
    public Call<ConfigurationResponse> buildRequest() {
        UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
        SubscribedConfiguration configuration = userSessionStore.getSubscribedConfiguration();
        // Without a stored subscription the call cannot be built, so this throws
        // IllegalStateException instead.
        if (configuration == null) {
            throw new IllegalStateException("Subscription is null");
        }
        return ApiClient.INSTANCE.getNanguApi().getConfiguration(configuration.getIsp());
    }

    @Override
    public void onResponse(Response<ConfigurationResponse> response) {
        super.onResponse(response);
        // Only 2xx responses update the recording setting; other responses leave the earlier value
        // in place.
        if (response.isSuccessful()) {
            UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
            ConfigurationResponse body = response.body();
            userSessionStore.setAllowRecording(body.getCustomizationFeatureNpvr());
        }
    }
}
