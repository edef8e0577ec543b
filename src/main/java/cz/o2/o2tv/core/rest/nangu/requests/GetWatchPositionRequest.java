/*
 * Fetches the saved watch position of one content item, identified by its data type and id, and
 * sends along the user's tariff read from the stored subscription configuration.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.BillingParams;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.models.nangu.WatchPosition;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.NanguApi;

import retrofit2.Call;
public final class GetWatchPositionRequest extends NanguApiRequest<WatchPosition> {
    private final String contentDataType;
    private final String contentId;

    public GetWatchPositionRequest(String contentDataType, String contentId) {
        this.contentDataType = contentDataType;
        this.contentId = contentId;
    }

    @Override
    public Call<WatchPosition> buildRequest() {
        NanguApi nanguApi = ApiClient.INSTANCE.getNanguApi();
        SubscribedConfiguration subscribedConfiguration = UserSessionStore.INSTANCE.getSubscribedConfiguration();
        BillingParams billingParams;
        String tariff;
        // The assignments inside the condition walk from configuration to billing params to
        // tariff; a null at any step ends the walk and the tariff becomes an empty string, so a
        // missing configuration never stops the call.
        if (subscribedConfiguration == null || (billingParams = subscribedConfiguration.getBillingParams()) == null
                || (tariff = billingParams.getTariff()) == null) {
            tariff = "";
        }
        // Mask 15: the first four parameters take their default values.
        return NanguApi.DEFAULTS.getWatchPosition(nanguApi, 0, 0, null, null, contentDataType, tariff, contentId,
                15, null);
    }
}
