package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;

import k.b;
import k.k_2;

public final class GetSubscribedConfigurationRequest extends NanguApiRequest<SubscribedConfiguration> {

    @Override
    public b<SubscribedConfiguration> buildRequest() {
        return ApiClient.Companion.getNanguApi().getSubscriptionConfiguration();
    }

    @Override
    public void onResponse(k_2<SubscribedConfiguration> response) {
        // super runs first, so an error status throws before anything is stored; the configuration
        // is saved only when response.e() holds.
        super.onResponse(response);
        if (response.e()) {
            UserSessionStore.INSTANCE.saveSubscribedConfiguration(response.a());
        }
    }
}
