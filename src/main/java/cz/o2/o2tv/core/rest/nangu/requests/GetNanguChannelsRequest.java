/*
 * Builds the Nangu channel-list call from the stored subscription: its locality and ISP, and the
 * tariff and offers from its billing parameters. It adds ApiClient's language, the device type and
 * a fixed streaming protocol. Both the subscription and its billing parameters must be present, or
 * the build fails.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.BillingParams;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.NanguChannelsResponse;

import java.util.List;

import retrofit2.Call;

public final class GetNanguChannelsRequest extends NanguApiRequest<NanguChannelsResponse> {

    @Override
    public Call<NanguChannelsResponse> buildRequest() {
        UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
        SubscribedConfiguration configuration = userSessionStore.getSubscribedConfiguration();
        // A missing subscription stops the build with IllegalStateException before any call is
        // created.
        if (configuration == null) {
            throw new IllegalStateException("Subscription is null");
        }
        BillingParams billingParams = configuration.getBillingParams();
        // Billing parameters are needed for both tariff and offers, so their absence also throws.
        if (billingParams == null) {
            throw new IllegalStateException("Billing params is null");
        }
        String locality = configuration.getLocality();
        String tariff = billingParams.getTariff();
        String isp = configuration.getIsp();
        ApiClient apiClient = ApiClient.INSTANCE;
        String language = apiClient.getLanguage();
        String deviceType = DeviceInfo.INSTANCE.getDeviceType();
        List<String> offers = billingParams.getOffers();
        // The protocol is always HLS here; callers cannot choose it.
        String streamingProtocol = "HLS";
        return apiClient.getNanguApi().getChannels(locality, tariff, isp, language, deviceType, streamingProtocol, offers);
    }
}
